/*
 * Coroutine block that DebugTargetLauncher.startDebugProcess launches to show the debugger-window
 * Got It hint. The hint is scoped to the process's UI disposable, and its casts rely on the type
 * checks made before launching.
 */
package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.XDebugSessionImpl
import kotlinx.coroutines.CoroutineScope

internal class DebugTargetLauncherDebuggerWindowGotItShower(
  private val session: XDebugSession,
  private val launcher: DebugTargetLauncher,
  private val process: XDebugProcess,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    DebugTargetsGotItNotifier.showGotItDebuggerWindow(session as XDebugSessionImpl, launcher.project, launcher.debugTargetParameters.isConsoleEnabled, (process as DebugTargetProcess).uiDisposable)
  }
}
