/*
 * Shows the debugger-window "Got it" hint for a debug target session when run as a suspend
 * function. It passes along the launcher's console setting and the process's UI disposable.
 */
package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.impl.XDebugSessionImpl
import kotlinx.coroutines.CoroutineScope

internal class DebugTargetProfileLauncherDebuggerWindowGotItShower(
  private val session: XDebugSession,
  private val launcher: DebugTargetProfileLauncher,
  private val process: XDebugProcess,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    // The session must be an XDebugSessionImpl and the process a DebugTargetProcess, or these
    // casts throw ClassCastException.
    DebugTargetsGotItNotifier.showGotItDebuggerWindow(session as XDebugSessionImpl,
                                                      launcher.project,
                                                      launcher.debugTargetParameters.isConsoleEnabled,
                                                      (process as DebugTargetProcess).uiDisposable)
  }
}
