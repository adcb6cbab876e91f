/*
 * Binds a toggle to the shared SQL editor setting for shortened tab names. It is shown only for
 * database element files or when a JDBC console is in context. Flipping it writes the setting and
 * announces a UI settings change so the tab titles are redrawn.
 */
package com.intellij.database.actions;

import com.intellij.database.console.JdbcConsole;
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
import com.intellij.ide.ui.UISettings;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.sql.editor.SqlEditorTabsSettings;

import org.jetbrains.annotations.NotNull;

public class ToggleShortenTabTitlesAction extends ToggleAction implements DumbAware {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    var file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    // Visibility is set before super.update, which then sets the toggle's selected state from
    // isSelected.
    e.getPresentation().setEnabledAndVisible(file instanceof DatabaseElementVirtualFileImpl || JdbcConsole.findConsole(e) != null);
    super.update(e);
  }

  @Override
  public boolean isSelected(@NotNull AnActionEvent e) {
    return SqlEditorTabsSettings.getInstance().isShortenTabNames();
  }

  @Override
  public void setSelected(@NotNull AnActionEvent e, boolean state) {
    SqlEditorTabsSettings.getInstance().setShortenTabNames(state);
    // Without this event the new setting would not show up in the titles of tabs that are already
    // open.
    UISettings.getInstance().fireUISettingsChanged();
  }
}
