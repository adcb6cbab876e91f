package com.intellij.database.view.ui.cloud.jba

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

internal class CloudCommunicatorUIBridgeApplySender(
  private val bridge: CloudCommunicatorUIBridge,
  private val commit: ApplyCommit,
  private val canClose: AtomicReference<Boolean?>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // Sending runs before the local commit, so an exception here leaves the commit unapplied and
    // canClose unset.
    bridge.sendToCloudImpl(commit, true)
    commit.commit()
    // Set only after both steps finish; stays null if either throws.
    canClose.set(true)
  }
}
