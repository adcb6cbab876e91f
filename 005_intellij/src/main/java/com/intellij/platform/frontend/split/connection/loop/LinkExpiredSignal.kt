package com.intellij.platform.frontend.split.connection.loop

import com.intellij.platform.split.connection.impl.ConnectionFlowService
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reacts to host restart announcements by marking the connection link as expired.
 */
internal object LinkExpiredSignal : FlowCollector<Unit> {

  /**
   * The emitted value is ignored; every announcement sets the expired flag to true and never
   * clears it.
   */
  suspend fun markLinkExpired(value: Unit) {
    ConnectionFlowService.getInstance().setLinkExpired(true)
  }

  override suspend fun emit(value: Unit) = markLinkExpired(value)
}
