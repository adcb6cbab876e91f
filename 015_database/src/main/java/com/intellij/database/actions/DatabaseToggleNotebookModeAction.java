/*
 * Toggles notebook mode for the SQL console bound to the current action event, and stores that
 * choice for each file. The action is shown and enabled only when a console is found and its file
 * is a script file but not a database source file; otherwise isSelected returns false and
 * setSelected does nothing. The static helpers read and write the per-file setting through a
 * shared key and a file-attribute store, with the global notebookMode setting as the default. The
 * console overload of setNotebookMode also restarts code analysis of the console's file.
 */
package com.intellij.database.actions;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.database.actions.util.SettingsUtilsKt;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.session.PerProjectFileAttributes;
import com.intellij.database.dataSource.srcStorage.DbSrcUtilsCore;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.platform.execution.serviceView.ServiceViewImplementationChooserKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseToggleNotebookModeAction extends ToggleAction {
  private static final String NOTEBOOK_SETTING_ID_KEY = "database.notebook.setting.id";
  /**
   * Per-file storage for the flag, used together with the key above in each save and read.
   */
  private static final PerProjectFileAttributes ourFileAttributes = new PerProjectFileAttributes("database.notebook.mode", 1);

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Update runs on a background thread, which fits the console lookup done in getConsole.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    JdbcConsole console = getConsole(e);
    e.getPresentation().setEnabledAndVisible(console != null);
    // The tier check runs after the base update, so it has the final say on whether the action is
    // hidden.
    super.update(e);
    DbeTierUtil.hideInFreeTier(e);
  }

  @Override
  public boolean isSelected(@NotNull AnActionEvent e) {
    JdbcConsole console = getConsole(e);
    return console != null && console.isNotebookMode();
  }

  @Override
  public void setSelected(@NotNull AnActionEvent e, boolean select) {
    JdbcConsole console = getConsole(e);
    if (console == null) return;
    console.setNotebookMode(select, true);
  }

  public static void setNotebookMode(@NotNull Project project, @NotNull JdbcConsole console, boolean select) {
    // Restarts code analysis for the console's file so its highlighting is recomputed. The
    // file-only overload below saves the value without this restart.
    DaemonCodeAnalyzer.getInstance(project).restart(console.getFile(), "DatabaseToggleNotebookModeAction.setNotebookMode");
    SettingsUtilsKt.saveSettingValue(NOTEBOOK_SETTING_ID_KEY, ourFileAttributes, project, console.getVirtualFile(), select);
  }

  public static void setNotebookMode(@NotNull Project project, @NotNull VirtualFile file, boolean select) {
    SettingsUtilsKt.saveSettingValue(NOTEBOOK_SETTING_ID_KEY, ourFileAttributes, project, file, select);
  }

  public static boolean isNotebookMode(@NotNull Project project, @NotNull VirtualFile virtualFile) {
    // While the new frontend service view is enabled, every file reports notebook mode as on,
    // whatever value is saved.
    if (ServiceViewImplementationChooserKt.isNewFrontendServiceViewEnabled()) {
      return true;
    }
    // The global notebookMode setting is passed as the default for files that have no saved value
    // of their own.
    return SettingsUtilsKt.isSettingEnabled(NOTEBOOK_SETTING_ID_KEY, ourFileAttributes, project, virtualFile,
                                            DatabaseSettings.getSettings().notebookMode);
  }

  public static boolean isAvailable(@NotNull Project project, @NotNull VirtualFile virtualFile) {
    // Database source files are excluded even when they would otherwise count as script files.
    return !DbSrcUtilsCore.isDbSrcFile(virtualFile) && DbImplUtil.isScriptFile(project, virtualFile);
  }

  public static void forgetSavedState() {
    // Clears only the application-level value under the key; this call does not touch the per-file
    // attributes.
    PropertiesComponent.getInstance().setValue(NOTEBOOK_SETTING_ID_KEY, null);
  }

  private static @Nullable JdbcConsole getConsole(@NotNull AnActionEvent e) {
    JdbcConsole console = JdbcConsole.findConsole(e);
    // A console whose file is not available for notebook mode is dropped, so update, isSelected
    // and setSelected all treat it as absent.
    return console == null ? null : isAvailable(console.getProject(), console.getVirtualFile()) ? console : null;
  }
}
