// Stand-in for the host platform.
package com.intellij.ide.launching

import kotlinx.coroutines.CoroutineScope

/** A task the host launches in a coroutine scope. */
interface ScopedLaunchTask {
  val coroutineScope: CoroutineScope

  fun launch()
}
