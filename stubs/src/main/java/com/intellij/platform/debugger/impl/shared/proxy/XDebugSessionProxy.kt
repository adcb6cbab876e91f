// Stand-in for the host platform: a debug session as the debugger's actions see it.
package com.intellij.platform.debugger.impl.shared.proxy

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.impl.ui.XDebugSessionTab
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

interface XDebugSessionProxy {
  val project: Project
  val processHandler: ProcessHandler?
  /** Cancelled when the session stops. */
  val coroutineScope: CoroutineScope
  val sessionTab: XDebugSessionTab?

  /** The proxy of a session of this process. */
  class Monolith(val session: XDebugSession) : XDebugSessionProxy {
    override val project: Project get() = session.project
    override val processHandler: ProcessHandler? get() = session.debugProcess?.processHandler
    override val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default).also { scope ->
      session.addSessionListener(object : XDebugSessionListener {
        override fun sessionStopped() = scope.cancel()
      })
    }
    override val sessionTab: XDebugSessionTab? get() = session.ui?.let { XDebugSessionTab(it) }
  }
}
