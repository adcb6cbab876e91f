package com.intellij.database.actions;

import com.intellij.database.console.RunSqlScriptAction;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dbimport.ImportUtil;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.MetaModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs chosen SQL files against the DB elements selected in Database tool window.
 *
 * The action is enabled only if every selected element is either:
 *   * one of the objectKinds ROOT, DATABASE, SCHEMA, when the dialect has no
 *     {@link DatabaseDialectEx#getSearchPathObjectKind() search path object kind}
 *   * on the path from the root to the search path object kind
 *     (see {@link DatabaseDialectEx#getSearchPathObjectKind()} and {@link MetaModel#getPathsToRoot(ObjectKind)})
 * and the data sources of all selected elements can be connected to and modified.
 *
 * Action will filter given elements so only the most specific are left.
 * I.e., if both PUBLIC and PUBLIC.T1 are selected, only PUBLIC.T1 is left.
 */
@SuppressWarnings("ComponentNotRegistered")
public class ImportFromSqlAction extends DumbAwareAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DataContext dataContext = e.getDataContext();
    JBIterable<DbElement> elements = DatabaseContextFun.getSelectedDbElementsWithParentsForGroups(dataContext);
    // Both checks must hold for every element; an empty selection passes both and enables the
    // action.
    boolean isWritable = elements.processEach(ImportFromSqlAction::isSuitableElement)
    && elements.map(DbElement::getDataSource).unique().processEach(ImportUtil::canConnectToAndModify);
    e.getPresentation().setEnabledAndVisible(isWritable);
    if (isWritable) {
      DbeTierUtil.adjustPaidTier(e);
    }
  }

  private static boolean isSuitableElement(@NotNull DbElement element) {
    DatabaseDialectEx dialect = DbImplUtilCore.getDatabaseDialect(element);
    ObjectKind searchPathObjectKind = dialect.getSearchPathObjectKind();
    MetaModel model = DbImplUtilCore.getMetaModel(element);
    ObjectKind kind = element.getKind();
    // Generic kinds count only when the dialect has no search path kind; otherwise the kind must
    // lie on the path to it.
    return searchPathObjectKind == null && Holder.GENERIC_KINDS.contains(kind)
           || isOnTheWayFromRootToSearchPathObject(model, searchPathObjectKind, kind);
  }

  private static boolean isOnTheWayFromRootToSearchPathObject(@NotNull MetaModel model,
                                                              @Nullable ObjectKind searchPathObjectKind,
                                                              @NotNull ObjectKind elementKind) {
    if (searchPathObjectKind == null) return false;
    // Only the first path to the root is considered; a kind reachable only by another path is
    // rejected.
    List<ObjectKind> path = model.getPathsToRoot(searchPathObjectKind).first();
    return path != null && path.contains(elementKind);
  }

  /**
   * Keeps the list in a nested class so it is built only on first use.
   */
  private static class Holder{
    private static final List<ObjectKind> GENERIC_KINDS = Arrays.asList(ObjectKind.ROOT, ObjectKind.DATABASE, ObjectKind.SCHEMA);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getData(CommonDataKeys.PROJECT);
    if (project == null) return;
    // The selection is captured now, because the chooser callback runs after the data context may
    // have changed.
    JBIterable<DbElement> elements = DatabaseContextFun.getSelectedDbElementsWithParentsForGroups(e.getDataContext());

    // Saves open editors so scripts picked from them are run with their unsaved edits.
    FileDocumentManager.getInstance().saveAllDocuments();

    // Single-file selection only: files allowed, folders, jars and jar contents not, several files
    // at once allowed.
    FileChooserDescriptor sqlFileOnly = new FileChooserDescriptor(true, false, false, false, false, true);
    FileChooser.chooseFiles(sqlFileOnly, project, null, files -> runScriptOnFiles(elements, project, files));
  }

  private static boolean isAncestor(@NotNull Pair<LocalDataSource, ObjectPath> possibleAncestor,
                                    @NotNull Pair<LocalDataSource, ObjectPath> possibleChild) {
    ObjectPath ancestorPath = possibleAncestor.second;
    ObjectPath childPath = possibleChild.second;
    // A target without a path is never a child, so it is kept unless something else is its
    // descendant.
    if (childPath == null) return false;
    // A path-less target stands for the whole data source and counts as the ancestor of any target
    // in the same data source, compared by identity.
    if (ancestorPath == null) return possibleAncestor.first == possibleChild.first;
    // The true flag makes the check strict, so a target is not treated as its own ancestor and is
    // not removed for itself.
    return ancestorPath.isAncestorOf(childPath, true);
  }

  private static void runScriptOnFiles(JBIterable<DbElement> elements, Project project, List<VirtualFile> files) {
    List<Pair<LocalDataSource, ObjectPath>> pairs = elements.map(ImportFromSqlAction::toTargetPair).filter(Conditions.notNull()).toList();
    // keep only targets that are not ancestors of other selected targets
    List<Pair<LocalDataSource, ObjectPath>> result =
      JBIterable.from(pairs).filter(it -> !ContainerUtil.exists(pairs, pair -> isAncestor(it, pair))).toList();
    RunSqlScriptAction.INSTANCE.perform(project, JBIterable.from(files), result);
  }

  private static Pair<LocalDataSource, ObjectPath> toTargetPair(DbElement element) {
    return RunSqlScriptAction.makeTargetPair(DbImplUtil.getLocalDataSource(element.getDataSource()), element.getDelegate());
  }
}
