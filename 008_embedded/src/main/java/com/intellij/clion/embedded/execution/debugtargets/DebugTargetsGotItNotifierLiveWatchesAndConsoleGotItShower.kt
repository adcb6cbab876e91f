/*
 * Shows the debug-targets Got It hint for live watches and, when the console is enabled, the
 * console hint, on the EDT and bounded by one disposable.
 */
package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.util.cancelOnDispose
import com.intellij.xdebugger.impl.XDebugSessionImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext

internal class DebugTargetsGotItNotifierLiveWatchesAndConsoleGotItShower(
  private val disposable: Disposable,
  private val session: XDebugSessionImpl,
  private val consoleEnabled: Boolean,
  private val project: Project,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    withContext(Dispatchers.EDT) {
      // the EDT work stops as soon as the disposable is disposed
      coroutineContext.job.cancelOnDispose(disposable)
      // The live-watches hint needs the session UI, so it runs from this callback with the ui it
      // receives.
      session.runWhenUiReady { ui ->
        DebugTargetsGotItNotifier.showGotItLiveWatches(ui, disposable)
      }
      // The console hint needs only the project, so it is shown directly.
      if (consoleEnabled) {
        DebugTargetsGotItNotifier.showGotItConsole(project, disposable)
      }
    }
  }
}
