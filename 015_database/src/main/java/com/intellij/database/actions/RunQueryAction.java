/*
 * Runs the SQL statement at the caret or in the selection, taking its execution options from the
 * user's configured list by a 1-based index that each nested subclass fixes. update hides the
 * action in the floating toolbar of database object and source files. isEnabled consults extension
 * providers and the file size. On invocation the action uses the console it was given, or attaches
 * one through the file's data source mapping. With no console it offers runners that attach data
 * source schemas, or shows a hint when there are none.
 */
package com.intellij.database.actions;

import com.intellij.codeInsight.hint.HintManager;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.DataSourcePerFileMappings;
import com.intellij.database.console.DatabaseRunners;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.DatabaseSessionManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.srcStorage.DbSrcUtilsCore;
import com.intellij.database.intentions.RunQueryInConsoleIntentionAction;
import com.intellij.database.intentions.RunQueryIntentionActionAvailable;
import com.intellij.database.script.PersistenceConsoleProvider;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SingleRootFileViewProvider;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RunQueryAction extends QueryActionBase {
  /**
   * 1-based position in the settings' execOptions list, read only by the base getExecOption;
   * RunSelectionExactlyAsOneStatement passes -1 but overrides getExecOption, so that value is
   * never used as an index.
   */
  private final int myIndex;

  public static class Alt1 extends RunQueryAction {
    public Alt1() {
      super(1);
    }
  }

  public static class Alt2 extends RunQueryAction {
    public Alt2() {
      super(2);
    }
  }

  public static class Alt3 extends RunQueryAction {
    public Alt3() {
      super(3);
    }
  }


  public static class RunSelectionExactlyAsOneStatement extends RunQueryAction {
    public RunSelectionExactlyAsOneStatement() {
      super(-1);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      Editor editor = e.getData(CommonDataKeys.EDITOR);
      // Returning before super.update keeps the action hidden whenever there is no editor or no
      // selection, since the base update never runs to change it.
      if (editor == null || !editor.getSelectionModel().hasSelection()) {
        e.getPresentation().setEnabledAndVisible(false);
        return;
      }
      super.update(e);
    }

    @Override
    protected @NotNull DatabaseSettings.ExecOption getExecOption() {
      return option;
    }

    /**
     * One static instance shared by every RunSelectionExactlyAsOneStatement, configured once in
     * the static initializer below, so a change to it affects all of them.
     */
    private static final DatabaseSettings.ExecOption option = new DatabaseSettings.ExecOption();

    static {
      option.execSelection = 1;
    }
  }

  public RunQueryAction(int index) {
    myIndex = index;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);
    VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    // hidden in the editor floating toolbar of database object and source files
    if (e.getPlace().contains("EditorFloatingToolbar") &&
        (file instanceof DatabaseElementVirtualFileImpl
         || DbSrcUtilsCore.isDbSrcFile(file))) {
      e.getPresentation().setEnabledAndVisible(false);
    }
  }

  @Override
  protected boolean isEnabled(@Nullable JdbcConsole console, Editor editor, PsiFile file) {
    // Any single provider answering false disables the action; with no registered providers this
    // check passes.
    for (RunQueryIntentionActionAvailable provider : RunQueryIntentionActionAvailable.EP_NAME.getExtensionList()) {
      if (!provider.isAvailable(editor)) return false;
    }
    if (SingleRootFileViewProvider.isTooLargeForIntelligence(file.getVirtualFile())) return false;
    return true;
  }

  @Override
  protected boolean isConsoleRequired() {
    // Returning false allows the action to run without an open console; invokeImpl then tries to
    // attach one itself.
    return false;
  }

  @Override
  protected @NotNull DatabaseSettings.ExecOption getExecOption() {
    // The index is shifted to 0-based: Alt1 reads element 0 and Alt3 reads element 2, so the list
    // must hold at least myIndex entries.
    return DatabaseSettings.getSettings().execOptions.get(myIndex - 1);
  }

  @Override
  protected void onElementNotFound(@NotNull Editor editor) {
    HintManager.getInstance().showErrorHint(editor, DatabaseBundle.message("hint.text.nothing.to.run"));
  }

  @Override
  protected void invokeImpl(@NotNull AnActionEvent e, JdbcConsole console, final @NotNull JdbcConsoleProvider.Info info) {
    JdbcConsole theConsole = evaluateAndCreateConsole(e, console);
    if (theConsole != null) {
      JdbcConsoleProvider.doRunQueryInConsole(theConsole, info);
    }
    else {
      List<PersistenceConsoleProvider.Runner> list = DatabaseRunners.getAttachDataSourceSchemasRunners(info);
      // The hint needs an editor to attach to; without an editor an empty list still goes to
      // chooseAndRunRunners.
      if (list.isEmpty() && info.editor != null) {
        HintManager.getInstance().showErrorHint(info.editor, DatabaseBundle.message("hint.text.nothing.to.run"));
        return;
      }
      RunQueryInConsoleIntentionAction.Manager.chooseAndRunRunners(DatabaseRunners.getAttachDataSourceSchemasRunners(info), info.editor, e);
    }
  }

  private static @Nullable JdbcConsole evaluateAndCreateConsole(@NotNull AnActionEvent e, @Nullable JdbcConsole theConsole) {
    if (theConsole != null) return theConsole;

    VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    Project project = e.getProject();
    // Without a file or a project there is no mapping to look up, so the runner path in invokeImpl
    // is taken.
    if (file == null || project == null) return null;

    // A file with no mapping yields null and no console.
    LocalDataSource ds = DataSourcePerFileMappings.getInstance(project).getMapping(file);
    if (ds == null) return null;

    // The session is looked up by project, data source and file name, so files with the same name
    // and data source get the same session.
    DatabaseSession session = DatabaseSessionManager.getSession(project, ds, file.getName());
    return JdbcConsoleProvider.attachConsole(project, session, file);
  }

  @Override
  protected void invokeImpl(@Nullable JdbcConsole console, @NotNull ScriptModel<?> scriptModel, @NotNull JdbcConsoleProvider.Info info) {
    // This action does not run from a script model; calling this overload always throws.
    throw new UnsupportedOperationException();
  }
}
