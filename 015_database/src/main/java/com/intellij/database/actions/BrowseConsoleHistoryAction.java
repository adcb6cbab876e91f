/*
 * Opens the history browser of the JDBC console the action is invoked from. `update` shows the
 * action only when that console has a client view registered in `DatabaseSessionViewService`.
 * `actionPerformed` looks the console up again and hands the same event to the browse-history
 * action of the console's `ConsoleHistoryController`.
 */
package com.intellij.database.actions;

import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.client.DatabaseSessionClientWithFile;
import com.intellij.database.console.session.DatabaseSessionViewService;
import com.intellij.database.run.session.LogView;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.execution.console.ConsoleHistoryController;
import com.intellij.execution.console.LanguageConsoleView;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.project.DumbAwareAction;

import org.jetbrains.annotations.NotNull;

public class BrowseConsoleHistoryAction extends DumbAwareAction {

  public BrowseConsoleHistoryAction() {
    // Takes the presentation and shortcuts of the action registered under this id, so both entries
    // look and behave alike.
    ActionUtil.mergeFrom(this, "Console.History.Browse");
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // `update` runs on a background thread, so the console and service lookups stay off the UI
    // thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    JdbcConsole console = JdbcConsole.findConsole(e);
    // A console with no client view leaves `session` null, which hides and disables the action.
    LogView<DatabaseSessionClientWithFile> session = console == null ? null : DatabaseSessionViewService.getInstance().getClientViewIfAny(console);
    e.getPresentation().setEnabledAndVisible(session != null);
    DbeTierUtil.adjustPaidTier(e);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // Context can change between `update` and the click, so every lookup is checked again and a
    // missing piece ends the action quietly.
    JdbcConsole console = JdbcConsole.findConsole(e);
    if (console == null) return;
    LanguageConsoleView consoleView = console.getConsoleView();
    if (consoleView == null) return;
    ConsoleHistoryController controller = ConsoleHistoryController.getController(consoleView);
    if (controller == null) return;
    controller.getBrowseHistory().actionPerformed(e);
  }
}
