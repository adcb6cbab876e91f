/*
 * Runs a second GDB-backed debug process next to a parent debug target so that live watch
 * expressions can be evaluated. It connects to the target through the supplied connection
 * commands. Its lifetime follows the parent: parent UI disposal chains into this process's UI and
 * console, and parent process disposal stops this session. The ready flag is set when the target
 * stops by signal or interrupt and is cleared on resume. While it is set,
 * fakeStackFrameEvaluatorIfReady builds an evaluator from a placeholder thread and frame;
 * otherwise it returns null.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.execution.debugtargets.DebugTargetProcess
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XSuspendContext
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetData
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.CidrEvaluator
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver
import com.jetbrains.cidr.execution.debugger.memory.Address
import java.util.concurrent.atomic.AtomicBoolean

class LiveWatchesSubProcess(
  parameters: RunParameters, session: XDebugSession, consoleBuilder: TextConsoleBuilder,
  private val debugTargetData: DebugTargetData, private val connectionCommands: List<String>, parentProcess: DebugTargetProcess)
    : CidrDebugProcess(subProcessRunParameters(parameters), session, consoleBuilder) {

  private val startupTime = System.currentTimeMillis()
  private val ready = AtomicBoolean(false)

  /**
   * Placeholder thread and frame with id -1 and address 0, used only to obtain an evaluator
   * without a real stack.
   */
  private val fakeThread = LLThread(-1, null, null, null, null)
  private val fakeFrame = LLFrame(-1, "nowhere", null, null, 1,
    Address.fromUnsignedLong(0), null, true, true, null)

  init {
    Disposer.register(parentProcess.uiDisposable, uiDisposable)
    Disposer.register(uiDisposable, myConsole)
    Disposer.register(parentProcess.processDisposable, Disposable { session.stop() })
  }

  fun elapsedTime() = System.currentTimeMillis() - startupTime

  override fun sessionInitialized() {
    startProcessingDriverEvents()
    super.postCommand(DebuggerStartupCommand {
      // Skips starting the target unless the process is still in the STARTED state when this
      // command runs.
      if (myState != State.STARTED)
        return@DebuggerStartupCommand

      doStartTarget(inferior)
    })
  }

  override fun doLoadTarget(driver: DebuggerDriver): DebuggerDriver.Inferior {
    // Loads the target binary through the supplied connection commands under the target name plus
    // "#live"; the cast requires a GDB driver.
    return (driver as GDBDriver).loadForRemote(connectionCommands, debugTargetData.name + "#live", debugTargetData.binaryFile, null,
      emptyList(), false)
  }

  override fun handleSignal(stopPlace: DebuggerDriver.StopPlace, signal: String, meaning: String) {
    super.handleSignal(stopPlace, signal, meaning)
    ready.set(true)
  }

  override fun resume(context: XSuspendContext?) {
    super.resume(context)
    ready.set(false)
  }

  override fun handleInterrupted(stopPlace: DebuggerDriver.StopPlace) {
    super.handleInterrupted(stopPlace)
    ready.set(true)
  }

  fun fakeStackFrameEvaluatorIfReady(): CidrEvaluator? {
    if (!ready.get())
      return null

    return newExecutionStack(fakeThread, fakeFrame, true, null, null).topFrame?.evaluator
  }
}
