package com.intellij.database.console.session

import com.intellij.database.console.client.VisibleDatabaseSessionClient
import com.intellij.openapi.application.ApplicationManager

/**
 * Closes an empty query console session whenever its last client [VisibleDatabaseSessionClient] is detached.
 */
internal class DatabaseEmptySessionsCloser : DatabaseSessionStateListener.Adapter() {
  /**
   * The session is read now but checked later on the EDT, since another client may attach in
   * between.
   */
  override fun clientDetached(client: VisibleDatabaseSessionClient) {
    val session = client.session
    ApplicationManager.getApplication().invokeLater {
      // Closes only when a view exists and is empty and no clients remain; with no view at all the
      // session stays open.
      if (DatabaseSessionViewService.getInstance().getViewIfAny(session)?.isEmpty == true && session.clients.isEmpty()) {
        SessionsUtil.close(session)
      }
    }
  }
}
