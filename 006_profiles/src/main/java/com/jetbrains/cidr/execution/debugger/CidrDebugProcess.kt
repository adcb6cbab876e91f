package com.jetbrains.cidr.execution.debugger

import com.intellij.execution.ExecutionException
import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.util.system.CpuArch
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.ui.XDebugTabLayouter
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.CidrDebugConsoleFilterProvider
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver.StopPlace
import com.jetbrains.cidr.execution.debugger.backend.gdb.GDBDriver
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.breakpoints.CidrFunctionBreakpointProperties
import com.jetbrains.cidr.execution.debugger.breakpoints.CidrFunctionBreakpointType
import com.jetbrains.cidr.execution.debugger.breakpoints.CidrLineBreakpointType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.io.OutputStream
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The debug process of a C/C++ session: makes the debugger driver of its [RunParameters], loads the target
 * ([doLoadTarget]), sets the session's breakpoints, starts the target ([doStartTarget]), and turns the driver's events
 * into the session's state. Every request to the driver runs on the process's own command thread, one after another.
 */
abstract class CidrDebugProcess @JvmOverloads constructor(
  @JvmField protected val myRunParameters: RunParameters,
  session: XDebugSession,
  private val consoleBuilder: TextConsoleBuilder,
  backendFilterProvider: CidrDebugConsoleFilterProvider? = null,
  @JvmField protected val myEmulateTerminal: Boolean = false,
) : XDebugProcess(session) {
  /** A request run on the command thread with the driver; its result completes the future. */
  fun interface DebuggerCommand<T> {
    @Throws(ExecutionException::class)
    fun run(driver: DebuggerDriver): T
  }

  /** A request that only makes sense while the program is suspended; it fails when the program runs. */
  fun interface SuspendedDebuggerCommand<T> : DebuggerCommand<T>

  /** A request of the session's start (it runs whether the program runs or not). */
  fun interface DebuggerStartupCommand : DebuggerCommand<Unit>

  /** Where the session is: its driver and target loaded (STARTED), or finished. */
  enum class State { NOT_STARTED, STARTED, FINISHED }

  @Volatile protected var myState: State = State.NOT_STARTED

  private val commandThread: ExecutorService = Executors.newSingleThreadExecutor { r ->
    Thread(r, "Debugger command thread").also { it.isDaemon = true }
  }
  private val debugProcessHandler = CidrDebugProcessHandler()
  private val breakpointHandlers = arrayOf<XBreakpointHandler<*>>(BreakpointHandler(CidrLineBreakpointType::class.java),
                                                                BreakpointHandler(CidrFunctionBreakpointType::class.java))
  private val breakpoints = ConcurrentHashMap<XBreakpoint<*>, Int>()
  private val debuggerLog = StringBuffer()

  @Volatile private var driver: DebuggerDriver? = null
  @Volatile private var myInferior: DebuggerDriver.Inferior? = null
  @Volatile private var console: ConsoleView? = null

  /** The loaded target (once [start] loaded it). */
  protected val inferior: DebuggerDriver.Inferior
    get() = myInferior ?: throw ExecutionException("No target is loaded")

  /** The session's console, made once. */
  protected val myConsole: ConsoleView by lazy { consoleBuilder.console }
  @Volatile private var finishing = false

  /** The session's coroutines; cancelled as the session ends. */
  val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  /** Runs the coroutines' requests on the command thread. */
  val debuggerCommandExecutor: DebuggerCommandExecutor = DebuggerCommandExecutor(this)

  /** Whether the session shows the program's console (off where the program never runs, as for a core dump). */
  var showConsole: Boolean = true

  /** The process id of the debugged program, once it runs (-1 when there is none). */
  @Volatile var targetPid: Long = -1
    private set

  /** Lives as long as the debugger: disposed when it finishes. */
  val processDisposable: Disposable = Disposer.newDisposable()

  /** What the session's views hang on; goes with the process. */
  val uiDisposable: Disposable = Disposer.newDisposable().also { Disposer.register(processDisposable, it) }

  val project: Project get() = session.project

  val runParameters: RunParameters get() = myRunParameters

  /** Whether ending the session detaches from the target instead of ending it. */
  open val isDetachDefault: Boolean get() = false

  init {
    backendFilterProvider?.getFilters(session.project)?.forEach(consoleBuilder::addFilter)
  }

  override fun doGetProcessHandler(): ProcessHandler = debugProcessHandler

  override fun createConsole(): ConsoleView? {
    if (!showConsole) return null
    return myConsole.also {
      it.attachToProcess(debugProcessHandler)
      console = it
    }
  }

  override fun getBreakpointHandlers(): Array<XBreakpointHandler<*>> = breakpointHandlers

  /** The session's layout gets the tabs of the registered content providers. */
  override fun createTabLayouter(): XDebugTabLayouter = object : XDebugTabLayouter() {
    override fun registerAdditionalContent(ui: RunnerLayoutUi) {
      CidrDebuggerContentProvider.EP_NAME.extensionList.forEach { it.registerContent(this@CidrDebugProcess, ui) }
    }
  }

  override fun getEvaluator(): XDebuggerEvaluator? = (session.currentStackFrame as? CidrStackFrame)?.getEvaluator()

  /** What the debugger printed to its own console during the session. */
  fun getDebuggerLog(): String = debuggerLog.toString()

  /** Starts the debugger and loads the target, on the command thread (once). */
  open fun start() {
    onCommandThread { startDriver() }
  }

  /** The stack of a thread with its top frame (the other frames are read on request). */
  protected fun newExecutionStack(thread: LLThread, frame: LLFrame, current: Boolean, frames: List<LLFrame>?, stopPlace: StopPlace?): CidrExecutionStack =
    CidrExecutionStack(this, thread, frame)

  /** This host hands the driver's events on as they come; nothing waits to be let through. */
  protected fun startProcessingDriverEvents() {}

  private fun startDriver(): Boolean {
    if (myState != State.NOT_STARTED) return myState == State.STARTED
    try {
      val configuration = myRunParameters.debuggerDriverConfiguration
      val architecture = myRunParameters.architectureId?.let(ArchitectureType::forArchitecture)
                         ?: ArchitectureType.forVmCpuArch(CpuArch.CURRENT)
      val newDriver = configuration.createDriver(DriverHandler(), architecture)
      driver = newDriver
      newDriver.start()
      val loaded = doLoadTarget(newDriver)
      myInferior = loaded
      for (breakpoint in breakpoints.keys) addBreakpoint(newDriver, breakpoint)
      myState = State.STARTED
      return true
    }
    catch (e: Exception) {
      failedToStart(e)
      return false
    }
  }

  private fun failedToStart(e: Exception) {
    CidrDebuggerLog.LOG.info("Debug session failed to start", e)
    val message = e.message ?: e.toString()
    printlnToConsole("Error: $message")
    session.reportError(message)
    finish(-1)
  }

  /** Starts the session on the command thread: driver, target, breakpoints ([start]), then the target runs. */
  override fun sessionInitialized() {
    start()
    onCommandThread {
      if (myState != State.STARTED) return@onCommandThread
      try {
        targetPid = doStartTarget(inferior)
      }
      catch (e: Exception) {
        failedToStart(e)
      }
    }
  }

  /** Loads the target into the driver; the session starts it next with [doStartTarget]. */
  @Throws(ExecutionException::class)
  protected abstract fun doLoadTarget(driver: DebuggerDriver): DebuggerDriver.Inferior

  /** Starts the loaded target; the process id of the program, or -1 when there is none. */
  @Throws(ExecutionException::class)
  protected open fun doStartTarget(inferior: DebuggerDriver.Inferior): Long = inferior.startNow()

  /** Lets the target go at the end of the session: ends it, or detaches from it. */
  @Throws(ExecutionException::class)
  protected open fun doDisconnectTarget(inferior: DebuggerDriver.Inferior, shouldDestroy: Boolean) {
    if (shouldDestroy) inferior.destroyNow() else inferior.detachNow()
  }

  /** Runs a request on the command thread once the driver exists; the future completes with its result when it ran (or failed). */
  fun <T> postCommand(command: DebuggerCommand<T>): CompletableFuture<T> {
    val future = CompletableFuture<T>()
    val accepted = onCommandThread {
      try {
        val current = driver ?: throw ExecutionException("The debugger is not running")
        if (command is SuspendedDebuggerCommand<*> && !session.isSuspended) throw ExecutionException("The program is running")
        future.complete(command.run(current))
      }
      catch (e: Throwable) {
        CidrDebuggerLog.LOG.debug(e)
        future.completeExceptionally(e)
      }
    }
    if (!accepted) future.completeExceptionally(ExecutionException("The debug session has ended"))
    return future
  }

  /** Runs the task on the command thread; false when the session has ended and the thread takes no more. */
  private fun onCommandThread(task: () -> Unit): Boolean = try {
    commandThread.execute(task)
    true
  }
  catch (e: java.util.concurrent.RejectedExecutionException) {
    false
  }

  /** Prints a line of the session's own to the console. */
  fun printlnToConsole(text: String) {
    debugProcessHandler.notifyTextAvailable(text + "\n", ProcessOutputTypes.SYSTEM)
  }

  override fun resume(context: XSuspendContext?) {
    postCommand { it.resume() }
  }

  override fun startStepOver(context: XSuspendContext) {
    postCommand { it.stepOver() }
  }

  override fun startStepInto(context: XSuspendContext) {
    postCommand { it.stepInto() }
  }

  override fun startStepOut(context: XSuspendContext) {
    postCommand { it.stepOut() }
  }

  override fun startPausing() {
    postCommand { it.interrupt() }
  }

  // ---- what the driver reports ----

  protected open fun handleBreakpoint(stopPlace: StopPlace, breakpointNumber: Int) {
    suspended(stopPlace) { context ->
      val breakpoint = breakpoints.entries.firstOrNull { it.value == breakpointNumber }?.key
      if (breakpoint != null) session.breakpointReached(breakpoint, null, context) else session.positionReached(context)
    }
  }

  protected open fun handleSteppedOrReached(stopPlace: StopPlace) {
    suspended(stopPlace) { session.positionReached(it) }
  }

  open fun handleSignal(stopPlace: StopPlace, signal: String, meaning: String) {
    printlnToConsole("\nProgram received signal $signal, $meaning.")
    session.reportMessage("Signal: $signal ($meaning)", com.intellij.openapi.ui.MessageType.WARNING)
    suspended(stopPlace) { session.positionReached(it) }
  }

  open fun handleInterrupted(stopPlace: StopPlace) {
    suspended(stopPlace) { session.positionReached(it) }
  }

  /** Builds the suspend context (with all threads) on the command thread, then tells the session. */
  private fun suspended(stopPlace: StopPlace, report: (CidrSuspendContext) -> Unit) {
    postCommand { driver ->
      val threads = try {
        driver.getThreads()
      }
      catch (e: ExecutionException) {
        listOf(stopPlace.thread)
      }
      report(CidrSuspendContext(this, stopPlace, threads))
    }
  }

  private fun finish(exitCode: Int) {
    finishing = true
    myState = State.FINISHED
    val current = driver
    driver = null
    try {
      current?.terminate()
    }
    catch (e: ExecutionException) {
      CidrDebuggerLog.LOG.debug(e)
    }
    debugProcessHandler.terminated(exitCode)
    Disposer.dispose(processDisposable)
  }

  private inner class DriverHandler : DebuggerDriver.Handler {
    override fun handleTargetOutput(text: String, outputType: Key<*>) = debugProcessHandler.notifyTextAvailable(text, outputType)

    override fun handleDebuggerOutput(text: String, outputType: Key<*>) {
      debuggerLog.append(text)
    }

    override fun handleRunning() {
      if (session.isSuspended) session.sessionResumed()
    }

    override fun handleBreakpoint(stopPlace: StopPlace, breakpointNumber: Int) = this@CidrDebugProcess.handleBreakpoint(stopPlace, breakpointNumber)

    override fun handleSteppedOrReached(stopPlace: StopPlace) = this@CidrDebugProcess.handleSteppedOrReached(stopPlace)

    override fun handleSignal(stopPlace: StopPlace, signal: String, meaning: String) = this@CidrDebugProcess.handleSignal(stopPlace, signal, meaning)

    override fun handleInterrupted(stopPlace: StopPlace) = this@CidrDebugProcess.handleInterrupted(stopPlace)

    override fun handleExited(exitCode: Int) {
      printlnToConsole("\nProcess finished with exit code $exitCode")
      onCommandThread { finish(exitCode) }
    }

    override fun handleDebuggerExited(exitCode: Int) {
      // When the session ends the debugger, the end is reported with the program's exit code.
      if (finishing) return
      driver = null
      debugProcessHandler.terminated(exitCode)
    }
  }

  // ---- breakpoints ----

  /** The handler of the line (or function) breakpoints: the driver sets them as the session starts, or at once. */
  private inner class BreakpointHandler<B : XBreakpoint<*>>(type: Class<out XBreakpointType<B, *>>) : XBreakpointHandler<B>(type) {
    override fun registerBreakpoint(breakpoint: B) {
      breakpoints[breakpoint] = -1
      // Before the target is loaded the start sets it; afterwards it is set now.
      if (myInferior != null) postCommand { addBreakpoint(it, breakpoint) }
    }

    override fun unregisterBreakpoint(breakpoint: B, temporary: Boolean) {
      val number = breakpoints.remove(breakpoint) ?: return
      if (number >= 0) postCommand { it.removeBreakpoint(number) }
    }
  }

  private fun addBreakpoint(driver: DebuggerDriver, breakpoint: XBreakpoint<*>) {
    try {
      val set = if (breakpoint is XLineBreakpoint<*>) driver.addLineBreakpoint(breakpoint.presentableFilePath, breakpoint.line + 1, breakpoint.condition)
                else driver.addFunctionBreakpoint((breakpoint.properties as CidrFunctionBreakpointProperties).functionName, breakpoint.condition)
      breakpoints.replace(breakpoint, set.number)
      if (!set.isResolved) session.reportMessage("Breakpoint $breakpoint is not resolved yet", com.intellij.openapi.ui.MessageType.WARNING)
    }
    catch (e: ExecutionException) {
      session.reportMessage("Cannot set breakpoint $breakpoint: ${e.message}", com.intellij.openapi.ui.MessageType.ERROR)
    }
  }

  // ---- the process the session shows ----

  /**
   * The debugged program as the session's process: its output, its input, its end. Destroying it ends the target and
   * the debugger; detaching lets the target go on.
   */
  internal inner class CidrDebugProcessHandler : ProcessHandler() {
    override fun detachIsDefault(): Boolean = isDetachDefault

    override fun getProcessInput(): OutputStream? = (driver as? GDBDriver)?.getProgramInput()

    override fun destroyProcessImpl() = disconnect(true)

    override fun detachProcessImpl() = disconnect(false)

    private fun disconnect(destroy: Boolean) {
      val accepted = onCommandThread {
        val target = myInferior
        if (driver != null && target != null) {
          try {
            doDisconnectTarget(target, destroy)
          }
          catch (e: ExecutionException) {
            CidrDebuggerLog.LOG.debug(e)
          }
        }
        finish(if (destroy) -1 else 0)
      }
      if (!accepted) terminated(if (destroy) -1 else 0)
    }

    fun terminated(exitCode: Int) {
      notifyProcessTerminated(exitCode)
      commandThread.shutdown()
      coroutineScope.cancel()
    }
  }
}
