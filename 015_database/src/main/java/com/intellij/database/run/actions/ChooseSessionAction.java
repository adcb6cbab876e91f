/*
 * Lets the user move the current console or data grid client onto another database session. Both
 * update and actionPerformed build an ActionContext from the event's session client. There is no
 * context, and the action is hidden, when the popup opens inside a selection in DataGrip, over a
 * result set grid that has no session client, or when the client is neither a JdbcConsole nor a
 * DataGridSessionClient. Performing the group shows a chooser of session runners. The chosen
 * runner's callback logs the switch and then rebinds the client through the context subclass.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.DatabaseRunners;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.console.client.DatabaseSessionClientWithFile;
import com.intellij.database.console.client.SessionClient;
import com.intellij.database.console.client.SessionClientHolder;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.SessionsUiUtil;
import com.intellij.database.console.session.SessionsUtil;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridSessionClient;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.intentions.RunQueryInConsoleIntentionAction;
import com.intellij.database.script.PersistenceConsoleProvider;
import com.intellij.database.statistic.SwitchSessionUsagesCollector;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PlatformUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChooseSessionAction extends ActionGroup implements DumbAware {
  public ChooseSessionAction() {
    // A popup group that performs itself, so a click calls actionPerformed instead of expanding
    // the group, which never has children.
    setPopup(true);
    getTemplatePresentation().setPerformGroup(true);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    // The session list is not a set of child actions; it is built as runners only when the action
    // is performed.
    return AnAction.EMPTY_ARRAY;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Presentation p = e.getPresentation();
    // The services toolbar never shows this action, whatever client the event carries.
    if ("ServicesToolbar".equals(e.getPlace())) {
      p.setEnabledAndVisible(false);
      return;
    }
    ActionContext context = getContext(e);
    if (context == null) {
      p.setEnabledAndVisible(false);
      return;
    }
    DatabaseSession session = context.getSession();
    String text = DatabaseBundle.message("choose.session.action.switch.text");
    p.setVisible(true);
    p.setEnabled(context.isEnabled());
    p.setText(text, false);
    // The icon shows the connection state only on toolbars; in menus it is cleared so only the
    // text appears.
    p.setIcon(e.isFromActionToolbar() ? SessionsUiUtil.getIcon(session.isConnected()) : null);
    // While the session is busy the group is disabled and is not performed directly.
    p.setPerformGroup(p.isEnabled());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    ActionContext context = getContext(e);
    // The context is rebuilt and idleness checked again because the session can become busy
    // between update and the click.
    if (context == null || !context.isEnabled()) return;
    RunQueryInConsoleIntentionAction.Manager.chooseAndRunRunners(
      DatabaseBundle.message("sessions.chooser.title"), context.getRunners(), null, e);
  }

  private static @Nullable ActionContext getContext(@NotNull AnActionEvent e) {

    // Either case hides the action, so another action can own those popups.
    if(contextMenuInvokedInsideSelection(e) || contextMenuInvokedOnResultSet(e)) return null;

    SessionClient<?> client = e.getData(SessionClientHolder.CLIENT_KEY);
    if (client instanceof JdbcConsole console) return new ConsoleActionContext(console);
    if (client instanceof DataGridSessionClient gridClient) return new DataGridActionContext(gridClient);
    return  null;
  }

  /**
   * True only in DataGrip, in the editor popup, with the caret inside a selection.
   */
  public static boolean contextMenuInvokedInsideSelection(@NotNull AnActionEvent e){
    return PlatformUtils.isDataGrip() && e.getPlace().equals(ActionPlaces.EDITOR_POPUP) && EditorUtil.isCaretInsideSelection(e.getData(CommonDataKeys.CARET));
  }

  private static boolean contextMenuInvokedOnResultSet(@NotNull AnActionEvent e){
    DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
    DataGridSessionClient client = DataGridUtil.getDataGridClient(grid);
    // A grid with no session client counts as a result set: grid present and client null gives
    // true, while no grid at all gives false.
    return client == null && grid != null;
  }

  /**
   * Holds the client whose session is switched; subclasses decide how the new session is attached.
   */
  private abstract static class ActionContext {
    protected final @NotNull DatabaseSessionClientWithFile myClient;

    ActionContext(@NotNull DatabaseSessionClientWithFile client) {
      myClient = client;
    }

    public @NotNull DatabaseSession getSession() {
      return myClient.getSession();
    }

    public boolean isEnabled() {
      // A session that is running something disables switching.
      return getSession().isIdle();
    }

    public @NotNull List<PersistenceConsoleProvider.Runner> getRunners() {
      DatabaseSession session = getSession();
      VirtualFile file = myClient.getVirtualFile();
      String title = SessionsUtil.getSessionTitle(file);
      // switching to another session is logged before it is applied
      List<PersistenceConsoleProvider.Runner> runners = DatabaseRunners.getSessionRunners(session, title, newSession -> {
        // Choosing the session already in use does nothing: nothing is logged and nothing is
        // reattached.
        if (newSession != session) {
          SwitchSessionUsagesCollector.Companion.log(file, session, newSession);
          setSession(newSession);
        }
      });
      return runners;
    }

    protected abstract void setSession(@NotNull DatabaseSession newSession);
  }

  private static class ConsoleActionContext extends ActionContext {
    ConsoleActionContext(@NotNull JdbcConsole client) {
      super(client);
    }

    @Override
    protected void setSession(@NotNull DatabaseSession newSession) {
      // A console is not given the session directly; the provider reattaches the console for its
      // file to the new session.
      JdbcConsoleProvider.reattachConsole(newSession.getProject(), newSession, myClient.getVirtualFile());
    }
  }

  private static class DataGridActionContext extends ActionContext {
    DataGridActionContext(@NotNull DataGridSessionClient client) {
      super(client);
    }

    /**
     * The cast holds because the constructor accepts only a DataGridSessionClient.
     */
    @Override
    protected void setSession(@NotNull DatabaseSession newSession) {
      ((DataGridSessionClient)myClient).setSession(newSession);
    }
  }
}
