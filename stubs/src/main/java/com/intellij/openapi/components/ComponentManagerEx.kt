// Stand-in for the host platform.
package com.intellij.openapi.components

import kotlinx.coroutines.CoroutineScope

/** A component manager with its own coroutine scope. */
interface ComponentManagerEx : ComponentManager {
  fun getCoroutineScope(): CoroutineScope

  /** The service, made if needed (the stand-in makes it at once). */
  suspend fun <T : Any> getServiceAsync(keyClass: Class<T>): T = getService(keyClass)
}
