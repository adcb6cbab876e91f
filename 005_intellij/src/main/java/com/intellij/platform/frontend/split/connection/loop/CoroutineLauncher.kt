/*
 * Wraps a suspend action as a ScopedLaunchTask that starts it as a coroutine in the given scope
 * with the extra context.
 */
package com.intellij.platform.frontend.split.connection.loop

import com.intellij.ide.launching.ScopedLaunchTask
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ComponentManagerEx
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

private class CoroutineLauncher(private val scope: CoroutineScope, private val context: CoroutineContext, private val action: suspend CoroutineScope.() -> Nothing) : ScopedLaunchTask {
  /**
   * Comes from the application's scope via a ComponentManagerEx cast; launch uses the constructor
   * scope instead.
   */
  override val coroutineScope: CoroutineScope
    get() = (ApplicationManager.getApplication() as ComponentManagerEx).getCoroutineScope()

  override fun launch() {
    scope.launch(context) {
      action()
    }
  }

}
