package com.intellij.database.actions;

import com.intellij.database.console.RunSqlScriptAction;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dbimport.ImportUtil;
import com.intellij.database.dialects.DatabaseDialectEx;
import com.intellij.database.model.MetaModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.psi.DbDataSource;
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
import com.intellij.util.Consumer;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the user pick SQL script files and run them against the selected database tree elements,
 * targeting each distinct data source or object path once.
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
public class ImportFromSqlAction extends DumbAwareAction {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    DataContext context = e.getDataContext();
    JBIterable<DbElement> elements = DatabaseContextFun.getSelectedDbElementsWithParentsForGroups(context);

    // The action shows only when every selected element is a suitable target and every distinct
    // data source can be connected to and modified; an empty selection passes both checks.
    if (elements.processEach(o -> isSuitableElement(o))) {
      JBIterable<DbDataSource> dataSources = elements.map(o -> o.getDataSource()).unique();
      if (dataSources.processEach(o -> ImportUtil.canConnectToAndModify(o))) {
        e.getPresentation().setEnabledAndVisible(true);
        DbeTierUtil.adjustPaidTier(e);
        return;
      }
    }
    e.getPresentation().setEnabledAndVisible(false);
  }

  private static boolean isSuitableElement(@NotNull DbElement element) {
    DatabaseDialectEx dialect = DbImplUtilCore.getDatabaseDialect(element);
    ObjectKind searchPathObjectKind = dialect.getSearchPathObjectKind();
    MetaModel model = DbImplUtilCore.getMetaModel(element);

    ObjectKind elementKind = element.getKind();
    // Dialects with no search path object accept only root, database or schema; otherwise the
    // element kind must lie on the first path from the root down to the search path kind.
    return searchPathObjectKind == null && Holder.GENERIC_KINDS.contains(elementKind) || isOnTheWayFromRootToSearchPathObject(model, searchPathObjectKind, elementKind);
  }

  private static boolean isOnTheWayFromRootToSearchPathObject(@NotNull MetaModel model, @Nullable ObjectKind searchPathObjectKind, @NotNull ObjectKind elementKind) {
    if (searchPathObjectKind == null) return false;
    List<ObjectKind> path = model.getPathsToRoot(searchPathObjectKind).first();
    return path != null && path.contains(elementKind);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getData(CommonDataKeys.PROJECT);
    if (project == null) return;

    DataContext dc = e.getDataContext();
    // The selection is captured now, because the chooser callback runs after the data context may
    // have changed.
    JBIterable<DbElement> elements = DatabaseContextFun.getSelectedDbElementsWithParentsForGroups(dc);
    // Unsaved editor changes are flushed first so that script files chosen from the project are
    // read with their current contents.
    FileDocumentManager.getInstance().saveAllDocuments();
    // Allows choosing several files but no folders.
    FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, false, false, false, true);
    Consumer<List<VirtualFile>> callback = files -> {
      // Elements for which no target pair can be made are dropped, so the script list may run with
      // fewer targets than were selected.
      List<Pair<LocalDataSource, ObjectPath>> paths = elements.map(o -> {
        LocalDataSource ds = DbImplUtil.getLocalDataSource(o.getDataSource());
        Object delegate = o.getDelegate();
        return RunSqlScriptAction.makeTargetPair(ds, delegate);
      }).filter(Conditions.notNull()).toList();

      // keep only targets that are not ancestors of other selected targets
      List<Pair<LocalDataSource, ObjectPath>> result = JBIterable.from(paths).filter(pair -> !ContainerUtil.exists(paths, other -> isAncestor(pair, other))).toList();

      RunSqlScriptAction.INSTANCE.perform(project, JBIterable.from(files), result);
    };
    FileChooser.chooseFiles(descriptor, project, null, callback);
  }

  private static boolean isAncestor(@NotNull Pair<LocalDataSource, ObjectPath> possibleAncestor,
                                    @NotNull Pair<LocalDataSource, ObjectPath> possibleChild) {
    ObjectPath ancestorPath = possibleAncestor.second;
    ObjectPath childPath = possibleChild.second;
    // A pair without a path is never a child of anything, so a whole data source target is never
    // removed.
    if (childPath == null) return false;
    if (ancestorPath == null) {
      // A pair without a path covers its whole data source, so it is an ancestor of any pair whose
      // data source is the very same instance.
      return possibleAncestor.first == possibleChild.first;
    }
    return possibleAncestor.first == possibleChild.first && ancestorPath.isAncestorOf(childPath, true);
  }

  /**
   * The nested holder class keeps the kind list from being built until it is first read.
   */
  private static class Holder {
    private static final List<ObjectKind> GENERIC_KINDS = Arrays.asList(ObjectKind.ROOT, ObjectKind.DATABASE, ObjectKind.SCHEMA);
  }
}
