// Stand-in for the host platform.
package com.intellij.platform.split.connection.impl

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import java.net.URI
import java.util.concurrent.atomic.AtomicBoolean

/** The connection flows' shared state: their scope, the link they started from, whether it expired, and the host's restart announcements. */
@Service
class ConnectionFlowService(val coroutineScope: CoroutineScope) {
  @Volatile
  var originalUrl: URI? = null

  /** Whether no connection has been made yet. */
  @Volatile
  var isInitialConnection: Boolean = true

  private val linkExpired = AtomicBoolean()

  /** Emits once each time the host says it will restart. */
  val hostWillRestart: MutableSharedFlow<Unit> = MutableSharedFlow(extraBufferCapacity = 16)

  fun setLinkExpired(expired: Boolean) = linkExpired.set(expired)

  fun isLinkExpired(): Boolean = linkExpired.get()

  companion object {
    @JvmStatic
    fun getInstance(): ConnectionFlowService = service()
  }
}
