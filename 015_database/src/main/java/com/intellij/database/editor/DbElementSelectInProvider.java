/*
 * Finds the element to select in the database view for the file in a select-in context. The checks
 * run in a fixed order: database virtual files, console files, storage files, files with a valid
 * JDBC console, and finally the per-file data source mapping. The first branch that matches
 * returns its result. The selectTable flag asks for a table-level target. With it set, console
 * files give null, the JDBC console branch is skipped and only the per-file mapping is consulted.
 */
package com.intellij.database.editor;

import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.dataSource.DataSourcePerFileMappingsImpl;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.vfs.DbStorageFileType;
import com.intellij.database.vfs.DbVFSUtils;
import com.intellij.database.view.DbNavigationUtils;
import com.intellij.database.view.SelectInDatabaseView;
import com.intellij.ide.SelectInContext;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DbElementSelectInProvider implements SelectInDatabaseView.Extension {
  @Override
  public @Nullable PsiElement findTarget(@NotNull SelectInContext context, boolean selectTable, boolean fragmentsOnly) {
    final VirtualFile file = context.getVirtualFile();
    if (DbImplUtil.isDatabaseVirtualFile(file)) {
      DbElement fileElement = DbImplUtilCore.findElement(context.getProject(), file);
      Object selectorInFile = context.getSelectorInFile();
      @SuppressWarnings("unchecked")
      JBIterable<DasObject> unwrapped = selectorInFile instanceof PsiElement ? DbNavigationUtils.unwrapElements((PsiElement)selectorInFile) : null;
      PsiElement psiElement = unwrapped == null ? null : unwrapped.filter(PsiElement.class).first();
      // With selectTable the answer is only the selected object, which may be null; otherwise it
      // falls back to the element for the whole file.
      return selectTable ? psiElement : ObjectUtils.chooseNotNull(psiElement, fileElement);
    }
    if (DbVFSUtils.isConsoleFile(file)) {
      return selectTable ? null : DbVFSUtils.getDataSource(context.getProject(), file);
    }
    if (file.getFileType() instanceof DbStorageFileType) {
      DbDataSource dataSource = DbImplUtil.findDataSourceByFile(context.getProject(), file);
      // A storage file without a data source returns the NULL_PSI_ELEMENT marker instead of null,
      // unlike the other branches.
      return dataSource != null ? dataSource : PsiUtilCore.NULL_PSI_ELEMENT;
    }
    // Without selectTable, every remaining file returns here, so the per-file mapping below is
    // consulted only when a table is requested.
    if (!selectTable) {
      var project = context.getProject();
      JdbcConsole console = JdbcConsoleProvider.getValidConsole(project, file);
      // The console's data source is matched to its PSI counterpart through its unique id; a file
      // with no valid console gives null.
      return console != null ? DbPsiFacade.getInstance(project).findDataSource(console.getDataSource().getUniqueId()) : null;
    }
    // The per-file mapping is read inside a read action.
    LocalDataSource localDataSource = ReadAction.compute(
      () -> DataSourcePerFileMappingsImpl.getInstance(context.getProject()).getMapping(file));
    if (localDataSource != null) {
      return DbPsiFacade.getInstance(context.getProject()).findDataSource(localDataSource.getUniqueId());
    }
    return null;
  }
}
