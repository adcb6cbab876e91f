package com.intellij.database.view.ui.cloud.jba

import com.intellij.database.cloud.jba.DatabaseCloudSendResult
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class CloudCommunicatorUIBridgeApplySender(
  private val bridge: CloudCommunicatorUIBridge,
  private val commit: ApplyCommit,
  private val canClose: AtomicReference<Boolean?>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Sending runs before the local commit, so an exception or a push the server does not accept
    // leaves the commit unapplied and canClose unset.
    if (bridge.sendToCloudImpl(commit, true) !is DatabaseCloudSendResult.Success) return
    commit.commit()
    // Set only after both steps finish; stays null if either throws.
    canClose.set(true)
  }
}
