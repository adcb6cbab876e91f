package com.intellij.database.cloud.jba

import com.intellij.database.DatabaseBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.Messages
import com.intellij.ui.JBAccountInfoService
import javax.swing.JComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext

/**
 * The data source templates' cloud (Connection Templates in the Data Sources and Drivers dialog), reached through the
 * user's account: signed in is what the host's account service says. The host here has no account (its account service
 * is a stand-in that is never signed in), so the tab offers the sign-in, which fails, and the cloud is never asked.
 */
class AccountCloudCommunicatorProvider : CloudCommunicatorProvider {
  override val communicator: CloudCommunicator by lazy { AccountCloudCommunicator() }
}

internal class AccountCloudCommunicator : CloudCommunicator {
  override val messageContent: MessageContent = MessageContent.DATASOURCE_TEMPLATE

  override val isLoggedIn: Boolean
    get() = JBAccountInfoService.getInstance().idToken != null

  /** Asks whether to sign in, then signs in through the account service; false, with its reason shown, when that fails. */
  override suspend fun login(component: JComponent): Boolean {
    val title = DatabaseBundle.message("tab.connection.templates.login.text")
    val ask = withContext(Dispatchers.EDT) {
      MessageDialogBuilder.okCancel(title, DatabaseBundle.message("tab.connection.templates.login.desc"))
        .yesText(DatabaseBundle.message("tab.connection.templates.login.dialog.login"))
        .noText(DatabaseBundle.message("tab.connection.templates.login.dialog.cancel")).ask(component)
    }
    if (!ask) return false
    val result = JBAccountInfoService.getInstance().startLoginSession(JBAccountInfoService.LoginMode.MANUAL, null, emptyMap())
      .use { it.onCompleted().await() }
    if (!result.signedIn || !isLoggedIn) {
      withContext(Dispatchers.EDT) { Messages.showErrorDialog(component, result.error ?: NOT_SIGNED_IN, title) }
      return false
    }
    return true
  }

  override suspend fun <T> receiveUpdates(message: DatabaseCloudUpdateMessage<T>): DatabaseCloudUpdateResult =
    DatabaseCloudUpdateResult.Error(unavailable())

  override suspend fun send(message: DatabaseCloudSendMessage, knownVersion: String?, force: Boolean): DatabaseCloudSendResult =
    DatabaseCloudSendResult.Error(unavailable())

  /** Not signed in, or (signed in) no cloud storage of the account's is reachable from here. */
  private fun unavailable(): String = if (isLoggedIn) "The account's cloud storage is not reachable" else NOT_SIGNED_IN

  override fun logout() {}

  override fun dispose() {}

  private companion object {
    const val NOT_SIGNED_IN = "Not signed in to an account"
  }
}
