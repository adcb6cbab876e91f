/*
 * Handles renaming of database items: schema objects, data sources, tree folders and query files.
 * isAvailableOnDataContext enables it for folder and query file nodes, or for database elements
 * that isVetoedElement does not veto. invoke takes the selected node and element either from the
 * database tree or from the PSI element in the context, then dispatches on their kind. Database
 * elements go to the platform's standard rename handler, and data sources get an input dialog
 * whose text may carry a group prefix. Folders are renamed through the forest action service, and
 * query files are renamed on disk inside a write action. The nested condition exposes the same
 * veto to the platform as a Condition.
 */
package com.intellij.database.psi;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.DbModelRegistry;
import com.intellij.database.dbimport.DataImporter;
import com.intellij.database.explorer.forest.DvNiceFolder;
import com.intellij.database.explorer.structure.DvForestActionService;
import com.intellij.database.explorer.structure.DvTreeFilesLayer;
import com.intellij.database.model.RawDataSource;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamedElement;
import com.intellij.database.model.basic.BasicNode;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.DbeTierUtilCore;
import com.intellij.database.view.DataSourceNode;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.database.view.DatabaseNodeWrappingService;
import com.intellij.database.view.DatabaseView;
import com.intellij.database.view.RenameQueryGenerator;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.refactoring.RefactoringActionHandlerFactory;
import com.intellij.refactoring.rename.PsiElementRenameHandler;
import com.intellij.refactoring.rename.RenameHandler;
import com.intellij.util.ObjectUtils;

import java.util.Collections;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbRenameHandler implements RenameHandler {
  /**
   * Records failures when renaming a query file.
   */
  static final Logger LOG = Logger.getInstance(DbRenameHandler.class.getName());

  @Override
  public boolean isAvailableOnDataContext(@NotNull DataContext dataContext) {
    PsiElement psiElement = PsiElementRenameHandler.getElement(dataContext);
    DbElement dbElement = DbRenamePsiElementProcessor.getDbElement(psiElement);
    BasicNode node = DatabaseContextFun.getSelectedSingleNode(dataContext);
    // && binds tighter than ||, so the veto applies only to the database element case; folder and
    // query file nodes are always accepted.
    return node instanceof DvNiceFolder || (Object)node instanceof DvTreeFilesLayer.QueryFile || dbElement != null && !isVetoedElement(dbElement);
  }

  /**
   * The order of the checks decides the result. Data sources are never vetoed, even during an
   * import. A busy import vetoes before SQL elements are considered. SQL elements pass even in the
   * free tier. Any other element is vetoed in the free tier and otherwise needs a named delegate
   * with a model that RenameQueryGenerator accepts.
   */
  public static boolean isVetoedElement(@NotNull DbElement dbElement) {
    if (dbElement instanceof DbDataSource) return false;
    if (DataImporter.isBusy(dbElement)) return true;
    if (DbSqlUtil.isSqlElement(dbElement)) return false;
    if (DbeTierUtilCore.isFreeTier()) return true;
    BasicNamedElement element = ObjectUtils.tryCast(dbElement.getDelegate(), BasicNamedElement.class);
    BasicModel model = element == null ? null : element.getModel();
    // A delegate that is not a BasicNamedElement, or one without a model, is vetoed.
    return model == null || !RenameQueryGenerator.canRename(model, element);
  }

  @Override
  public void invoke(@NotNull Project project, final @Nullable Editor editor, @Nullable PsiFile file, @Nullable DataContext dataContext) {
    // Without a data context there is no selection to rename, so the call returns silently.
    if (null == dataContext) return;

    @Nullable BasicNode node;
    @Nullable BasicElement element;
    @Nullable PsiElement psiElement;

    // In the tree, the element is set only when the selected node is itself a BasicElement, and
    // the PSI element is made by wrapping the node. Elsewhere, both come from the context's PSI
    // element and its delegate.
    if (DatabaseContextFun.fromDatabaseTree(dataContext)) {
      node = DatabaseContextFun.getSelectedSingleNode(dataContext);
      element = node instanceof BasicElement ? (BasicElement)node : null;
      psiElement = project.getService(DatabaseNodeWrappingService.class).wrap(node);
    }
    else {
      psiElement = CommonDataKeys.PSI_ELEMENT.getData(dataContext);
      DbElement dbElement = DbRenamePsiElementProcessor.getDbElement(psiElement);
      Object delegate = dbElement != null ? dbElement.getDelegate() : null;
      element = delegate instanceof BasicElement ? (BasicElement)delegate : null;
      node = DatabaseContextFun.getSelectedSingleNode(dataContext);
    }

    if (element != null && psiElement != null) {
      // Both an element and a PSI element are required to use the platform's rename; otherwise the
      // node kind decides below.
      RefactoringActionHandlerFactory.getInstance().createRenameHandler().invoke(project, new PsiElement[]{psiElement}, dataContext);
    }
    else if (node instanceof DataSourceNode) {
      DataSourceNode dsn = (DataSourceNode)node;
      RawDataSource ds = dsn.dataSource;
      String initialName = ds.getName();
      String newText = Messages.showInputDialog(project,
                                                DatabaseBundle.message("dialog.message.rename.data.source.to", initialName),
                                                DatabaseBundle.message("dialog.title.rename"),
                                                Messages.getQuestionIcon(),
                                                initialName, null);
      // The text is split at the last "/". For example, "team/sub/prod" gives group "team/sub" and
      // name "prod", while "prod" gives a null group, which leaves the group unchanged. A
      // cancelled dialog gives null for both, and "team/" gives an empty name; isNotEmpty rejects
      // both.
      int idx = newText == null ? -1 : newText.lastIndexOf("/");
      String groupName = idx < 0 ? null : newText.substring(0, idx);
      String newName = idx < 0 ? newText : newText.substring(idx+1);
      if (StringUtil.isNotEmpty(newName)) {
        renameDataSource(project, dsn, groupName, newName);
      }
    }
    else if (node instanceof DvNiceFolder) {
      DvNiceFolder folder = (DvNiceFolder)node;
      String oldName = folder.getName();
      String newName = askForNewFolderName(project, oldName);
      // A cancelled dialog (null) or an unchanged name skips the rename.
      if (newName != null && !newName.equals(oldName)) {
        DvForestActionService forestActionService = project.getService(DvForestActionService.class);
        forestActionService.renameFolder(folder, newName, true);
      }
    }
    else if ((Object)node instanceof DvTreeFilesLayer.QueryFile) {
      DvTreeFilesLayer.QueryFile queryFile = (DvTreeFilesLayer.QueryFile)(Object)node;
      String oldName = queryFile.getVirtualFile().getName();
      String newName = askForNewName(project, DatabaseBundle.message("dialog.message.rename.any.to", oldName), oldName);
      if (newName != null && !newName.equals(oldName)) {
        try {
          // Renaming a virtual file needs a write action; this handler is passed as the requestor.
          WriteAction.runAndWait(() -> queryFile.getVirtualFile().rename(this, newName));
        }
        catch (Exception e) {
          LOG.error(e);
          // The error dialog shows the message of the cause when there is one, else the message of
          // the thrown exception itself.
          Throwable shown = e.getCause() != null ? e.getCause() : e;
          Messages.showErrorDialog(project, shown.getMessage(), DatabaseBundle.message("dialog.title.rename"));
        }
      }
    }
  }

  private static void renameDataSource(@NotNull Project project, @NotNull DataSourceNode dsn,
                                       @Nullable String groupName, @NotNull String newName) {
    DbModelRegistry registry = project.getService(DbModelRegistry.class);
    DbDataSource dbDataSource = registry.findDbDataSource(dsn);
    // The group is applied only when a group was typed and the source is a DbDataSourceImpl;
    // otherwise only the name changes.
    if (groupName != null && dbDataSource instanceof DbDataSourceImpl) {
      ((DbDataSourceImpl)dbDataSource).getDbManager().setGroupName(dsn.dataSource, groupName);
    }
    dbDataSource.setName(newName);
    // Refreshes the database view and reselects the node so the tree shows the new name.
    DatabaseView.refreshViewAndSelect(project, Collections.singleton(dsn));
  }

  @Nullable
  private static String askForNewFolderName(@NotNull Project project, String initialName) {
    return askForNewName(project, DatabaseBundle.message("dialog.message.rename.group.to", initialName), initialName);
  }

  @Nullable
  private static String askForNewName(@NotNull Project project, @Nls String title, String initialName) {
    // Unlike the data source dialog, this one shows no icon; it returns null when cancelled.
    String newName = Messages.showInputDialog(project, title, DatabaseBundle.message("dialog.title.rename"), null, initialName, null);
    return newName;
  }

  @Override
  public void invoke(@NotNull Project project, final @NotNull PsiElement[] elements, DataContext dataContext) {
    // The elements array is ignored; everything is derived again from the data context.
    invoke(project, null, null, dataContext);
  }

  public static final class DatabaseVetoRenameCondition implements Condition<PsiElement> {

    @Override
    public boolean value(PsiElement element) {
      // True only for database elements that isVetoedElement rejects; any other PSI element is
      // never vetoed here.
      return element instanceof DbElement && isVetoedElement((DbElement)element);
    }
  }
}
