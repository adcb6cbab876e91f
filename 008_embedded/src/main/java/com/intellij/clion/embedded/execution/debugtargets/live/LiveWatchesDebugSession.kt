/*
 * Presents the live-watches sub-process to the platform debugger as an XDebugSession that observes
 * the target but never controls it. The session builds its LiveWatchesSubProcess with itself as
 * the owning session. It takes the project and environment from the parent DebugTargetProcess and
 * derives its stop and pause state from that sub-process's handler. Stepping, resuming, running to
 * a position and smart step-into throw UnsupportedOperationException, while pause, breakpoint and
 * listener calls are accepted and ignored. The only mutable state is the execution stack and frame
 * recorded by setCurrentStackFrame.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.execution.debugtargets.DebugTargetProcess
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.NlsSafe
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.impl.XDebuggerManagerImpl
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler
import com.intellij.xdebugger.stepping.XSmartStepIntoVariant
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetData
import com.jetbrains.cidr.execution.RunParameters
import javax.swing.Icon
import javax.swing.JPanel
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener

@Suppress("DEPRECATION")
internal class LiveWatchesDebugSession(
  val parentProcess: DebugTargetProcess,
  parameters: RunParameters,
  debugTargetData: DebugTargetData,
  textConsoleBuilder: TextConsoleBuilder,
  connectionCommands: List<String>
) : XDebugSession {
  /**
   * Adding "#live" to the parent session's name gives this session a name that is derived from its
   * parent's yet distinct from it.
   */
  @NlsSafe
  private val name = parentProcess.session.sessionName + "#live"

  private val project: Project = parentProcess.project
  private val executionEnvironment: ExecutionEnvironment? = parentProcess.session.executionEnvironment

  /**
   * The sub-process receives this session while the session is still being constructed, so fields
   * declared later in the class are not yet initialized when it runs.
   */
  private val debugProcess = LiveWatchesSubProcess(
    parameters,
    this,
    textConsoleBuilder,
    debugTargetData,
    connectionCommands,
    parentProcess
  )

  override fun getProject() = project
  override fun getExecutionEnvironment() = executionEnvironment

  override fun getDebugProcess() = debugProcess

  override fun getRunProfile(): RunProfile? = null
  /**
   * Returns the frame that setCurrentStackFrame stored last, or null before any call; the current
   * position, the top frame position and the suspend context are never tracked.
   */
  override fun getCurrentStackFrame(): XStackFrame? = currentFrame
  override fun getCurrentPosition(): XSourcePosition? = null
  override fun getTopFramePosition(): XSourcePosition? = null
  override fun getSuspendContext(): XSuspendContext? = null
  /**
   * A new descriptor is built on each call, wrapping the sub-process handler in an empty panel
   * with no console.
   */
  @Deprecated("Deprecated in Java")
  override fun getRunContentDescriptor(): RunContentDescriptor =
    object : RunContentDescriptor(null, debugProcess.processHandler, JPanel(), sessionName) {}
  override fun setPauseActionSupported(isSupported: Boolean) {}
  override fun getSessionName() = name
  override fun getUI(): RunnerLayoutUi? = null
  override fun getConsoleView(): ConsoleView? = null
  override fun rebuildViews() {}
  override fun sessionResumed() = notSupported()
  override fun setCurrentStackFrame(executionStack: XExecutionStack, frame: XStackFrame, isTopFrame: Boolean) {
    currentExecutionStack = executionStack
    currentFrame = frame
  }
  override fun stepOver(ignoreBreakpoints: Boolean) = notSupported()
  override fun stepInto() = notSupported()
  override fun stepOut() = notSupported()
  override fun forceStepInto() = notSupported()
  override fun pause() {}
  override fun stop() = debugProcess.stop()
  override fun isMixedMode() = false
  /**
   * The session counts as stopped as soon as termination starts, not only once the process has
   * ended.
   */
  override fun isStopped() = debugProcess.processHandler.run { isProcessTerminated || isProcessTerminating }
  /**
   * While the handler is alive, the session reports itself paused and, through isSuspended,
   * suspended; it never reports a running state.
   */
  override fun isPaused() = !isStopped
  override fun runToPosition(position: XSourcePosition, ignoreBreakpoints: Boolean) = notSupported()
  override fun resume() = notSupported()
  override fun <V : XSmartStepIntoVariant> smartStepInto(handler: XSmartStepIntoHandler<V>, variant: V) = notSupported()
  @Deprecated("Deprecated in Java")
  override fun updateExecutionPosition() {}
  override fun showExecutionPoint() {}
  override fun positionReached(suspendContext: XSuspendContext) {}
  override fun isSuspended() = isPaused
  override fun initBreakpoints() {}
  override fun setBreakpointMuted(muted: Boolean) {}
  /**
   * Breakpoints always read as muted and breakpointReached returns false, so this session acts on
   * no breakpoint.
   */
  override fun areBreakpointsMuted() = true
  override fun updateBreakpointPresentation(breakpoint: XLineBreakpoint<*>, icon: Icon?, errorMessage: String?) {}
  override fun breakpointReached(breakpoint: XBreakpoint<*>, evaluatedLogExpression: String?, suspendContext: XSuspendContext) = false
  override fun setBreakpointVerified(breakpoint: XLineBreakpoint<*>) {}
  override fun setBreakpointInvalid(breakpoint: XLineBreakpoint<*>, errorMessage: String?) {}
  /**
   * Listeners are dropped without being stored, so none of them is ever notified.
   */
  override fun addSessionListener(listener: XDebugSessionListener, parentDisposable: Disposable) {}
  override fun addSessionListener(listener: XDebugSessionListener) {}
  override fun removeSessionListener(listener: XDebugSessionListener) {}

  /**
   * Shows the message as a project notification in the debugger notification group, with the
   * message type mapped to a notification type.
   */
  override fun reportMessage(message: String, type: MessageType, listener: HyperlinkListener?) {
    XDebuggerManagerImpl.getNotificationGroup().createNotification(message, type.toNotificationType()).apply {
      listener?.let {
        // Only ACTIVATED hyperlink events reach the caller's listener; entered and exited events
        // are filtered out.
        setListener { _, event ->
          if (event.eventType == HyperlinkEvent.EventType.ACTIVATED) {
            listener.hyperlinkUpdate(event)
          }
        }
      }
    }.notify(project)
  }

  /**
   * The Nothing return type lets each unsupported override above use this call as its whole body.
   */
  private fun notSupported(): Nothing {
    throw UnsupportedOperationException("Non-intrusive debug session")
  }

  private var currentExecutionStack: XExecutionStack? = null
  private var currentFrame: XStackFrame? = null
}
