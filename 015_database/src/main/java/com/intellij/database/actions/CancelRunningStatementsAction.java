/*
 * Stops what a database session is running, in two stages. The first call builds a cancel request
 * and sends it through the session's data producer. If that request fails, or the action runs
 * again while the session is already cancelled, the user is asked whether to deactivate the whole
 * data source. `createCancelRequest` is public and static, so other callers get the same failure
 * fallback.
 */
package com.intellij.database.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.session.DatabaseSession;
import com.intellij.database.console.session.SessionsUtil;
import com.intellij.database.datagrid.DataRequest;
import com.intellij.database.datagrid.GridDataRequest;
import com.intellij.database.run.actions.GridAction;
import com.intellij.database.run.audit.CancelProgressAuditor;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.ui.Messages;

import org.jetbrains.annotations.NotNull;

public class CancelRunningStatementsAction extends DatabaseSessionActionBase implements GridAction {

  @Override
  protected boolean isEnabled(@NotNull AnActionEvent event, @NotNull DatabaseSession session) {
    // Enabled only for a valid session that is currently busy.
    return session.isValid() && !session.isIdle();
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);
    DbeTierUtil.hideInFreeTier(e);
  }

  @Override
  protected void performAction(@NotNull AnActionEvent event, @NotNull DatabaseSession session) {
    // A session that is already cancelled gets the stronger step right away, with
    // `isCancellingFailed` false because no request failed.
    if (!session.isCancelled()) {
      session.getMessageBus().getDataProducer().processRequest(createCancelRequest(session));
    }
    else {
      deactivateWithConfirmation(session, false);
    }
  }

  public static GridDataRequest createCancelRequest(@NotNull DatabaseSession session) {
    GridDataRequest cancelRequest = new DataRequest.Cancel(session);
    // The promise may fail on any thread, so the dialog is scheduled with `invokeLater`. The flag
    // below asks the progress auditor to show cancel progress.
    cancelRequest.getPromise().onError(o -> ApplicationManager.getApplication().invokeLater(() -> deactivateWithConfirmation(session, true)));
    cancelRequest.putUserData(CancelProgressAuditor.SHOW_CANCEL_PROGRESS, true);
    return cancelRequest;
  }

  private static void deactivateWithConfirmation(@NotNull DatabaseSession session, boolean isCancellingFailed) {
    int ret = Messages.showOkCancelDialog(
      session.getProject(),
      DatabaseBundle.message("deactivate.data.source.dialog.message"),
      DatabaseBundle.message("deactivate.data.source.dialog.title", isCancellingFailed ? 1 : 0),
      DatabaseBundle.message("deactivate.data.source.dialog.ok.button.text"),
      DatabaseBundle.message("deactivate.data.source.dialog.cancel.button.text"),
      Messages.getWarningIcon()
    );
    // Any answer other than OK, including closing the dialog, leaves the data source active.
    if (ret != Messages.OK) return;
    SessionsUtil.deactivateDataSourceAsync(session);
  }
}
