/*
 * Logs in through the bridge's communicator as a suspendable block taking a coroutine scope, and
 * on success refills the owner UI on the EDT, keeping the remote versions of conflicting
 * templates.
 */
package com.intellij.database.view.ui.cloud.jba

import com.intellij.openapi.application.EDT
import java.awt.event.ActionEvent
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Disables the source component while logging in and re-enables it only if the login fails
internal class CloudCommunicatorUIBridgeLoginRunner(
  private val e: ActionEvent,
  private val bridge: CloudCommunicatorUIBridge,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    val source = e.source as? JComponent
    source?.run { isEnabled = false }

    // Any exception counts as a failed login: it is logged as an error and the source is
    // re-enabled below.
    val success = try {
      bridge.myCommunicator.login(bridge.myOwnerUI.componentOwner)
    }
    catch (ex: Throwable) {
      CloudCommunicatorUIBridgeKt.log.error(ex)
      false
    }

    if (!success) {
      source?.run { isEnabled = true }
      return
    }

    withContext(Dispatchers.EDT) {
      bridge.myOwnerUI.refill(TemplateConflictResolution.KeepRemoteVersion)
    }
  }
}
