package com.jetbrains.cidr.execution.debugger.backend.dap

import com.intellij.execution.ExecutionException
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.util.Key
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.Installer
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLog
import com.jetbrains.cidr.execution.debugger.backend.DebuggerCommandException
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.LLBreakpoint
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.backend.LLValue
import com.jetbrains.cidr.execution.debugger.backend.dap.breakpoints.BreakpointsManager
import com.jetbrains.cidr.execution.debugger.backend.dap.breakpoints.CidrDapBreakpoint
import com.jetbrains.cidr.execution.debugger.backend.dap.breakpoints.CidrDapFunctionBreakpoint
import com.jetbrains.cidr.execution.debugger.backend.dap.breakpoints.CidrDapSourceBreakpoint
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.debug.Capabilities
import org.eclipse.lsp4j.debug.ConfigurationDoneArguments
import org.eclipse.lsp4j.debug.ContinueArguments
import org.eclipse.lsp4j.debug.ContinuedEventArguments
import org.eclipse.lsp4j.debug.DisconnectArguments
import org.eclipse.lsp4j.debug.EvaluateArguments
import org.eclipse.lsp4j.debug.EvaluateResponse
import org.eclipse.lsp4j.debug.ExitedEventArguments
import org.eclipse.lsp4j.debug.InitializeRequestArguments
import org.eclipse.lsp4j.debug.NextArguments
import org.eclipse.lsp4j.debug.OutputEventArguments
import org.eclipse.lsp4j.debug.PauseArguments
import org.eclipse.lsp4j.debug.ProcessEventArguments
import org.eclipse.lsp4j.debug.ScopesArguments
import org.eclipse.lsp4j.debug.StackTraceArguments
import org.eclipse.lsp4j.debug.StepInArguments
import org.eclipse.lsp4j.debug.StepOutArguments
import org.eclipse.lsp4j.debug.StoppedEventArguments
import org.eclipse.lsp4j.debug.TerminatedEventArguments
import org.eclipse.lsp4j.debug.VariablesArguments
import org.eclipse.lsp4j.debug.launch.DSPLauncher
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer
import java.io.File
import java.io.IOException
import java.net.ConnectException
import java.net.Socket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger

/**
 * Drives a debug adapter over the Debug Adapter Protocol (LSP4J's debug protocol): starts the adapter with its
 * configuration's command line, talks to it over the adapter's standard input and output or a TCP port it listens on,
 * and runs the handshake: `initialize`, then `launch` (or `attach`) with the configuration's arguments, the
 * breakpoints once the adapter is `initialized`, then `configurationDone`. Requests block until the adapter answers;
 * its events go to the [DebuggerDriver.Handler] from a thread of their own, so the handler may ask for more.
 */
class DapDriver(
  handler: Handler,
  private val configuration: DapDriverConfiguration,
  architectureType: ArchitectureType,
) : DebuggerDriver(handler) {
  private val communication = configuration.getCommunicationMethod()
  private val commandLine = configuration.createDriverCommandLine(this, architectureType)
  override val processHandler: BaseProcessHandler<*> = configuration.createDebugProcessHandler(commandLine)

  private lateinit var server: IDebugProtocolServer
  private lateinit var breakpoints: BreakpointsManager
  private var capabilities = Capabilities()
  private var socket: Socket? = null
  private var listening: Future<Void>? = null
  private val initialized = CompletableFuture<Unit>()
  private val events = Executors.newSingleThreadExecutor { Thread(it, "DAP events").also { t -> t.isDaemon = true } }

  /** The breakpoints by the numbers the session knows them by. */
  private val numbers = ConcurrentHashMap<Int, CidrDapBreakpoint>()
  private val nextNumber = AtomicInteger(1)

  /** The adapter's ids of the frames seen since the program stopped, by thread and index. */
  private val frameIds = ConcurrentHashMap<Pair<Long, Int>, Int>()
  @Volatile private var stoppedThread = 0L
  @Volatile private var pid = -1L
  @Volatile private var exitReported = false
  @Volatile private var disconnected = false

  @Throws(ExecutionException::class)
  override fun start() {
    val (input, output) = when (val method = communication) {
      DapCommunicationMethod.Stdio -> {
        // The adapter's output is the protocol: it is read here, not by the process handler.
        val process = processHandler.process
        daemon("DAP adapter errors") {
          process.errorStream.bufferedReader().forEachLine { handler.handleDebuggerOutput(it + "\n", ProcessOutputTypes.STDERR) }
        }
        process.onExit().thenAccept { adapterExited(it.exitValue()) }
        process.inputStream to process.outputStream
      }
      is DapCommunicationMethod.Tcp -> {
        processHandler.addProcessListener(object : ProcessListener {
          override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) = handler.handleDebuggerOutput(event.text, outputType)

          override fun processTerminated(event: ProcessEvent) = adapterExited(event.exitCode)
        })
        processHandler.startNotify()
        connect(method.port).also { socket = it }.let { it.getInputStream() to it.getOutputStream() }
      }
    }
    val launcher = DSPLauncher.createClientLauncher(Client(), input, output)
    server = launcher.remoteProxy
    listening = launcher.startListening()
    capabilities = request("initialize", server.initialize(InitializeRequestArguments().apply {
      clientID = "clion"
      clientName = "CLion"
      adapterID = configuration.driverId
      linesStartAt1 = true
      columnsStartAt1 = true
      pathFormat = "path"
      supportsVariableType = true
    })) ?: Capabilities()
    breakpoints = BreakpointsManager(server)
  }

  /** Connects to the adapter's port, waiting while the adapter starts to listen. */
  private fun connect(port: Int): Socket {
    val deadline = System.currentTimeMillis() + CONNECT_TIMEOUT_MS
    while (true) {
      try {
        return Socket("127.0.0.1", port)
      }
      catch (e: ConnectException) {
        if (processHandler.isProcessTerminated || !processHandler.process.isAlive || System.currentTimeMillis() > deadline) {
          throw ExecutionException("Cannot connect to the debug adapter on port $port: ${e.message}")
        }
        Thread.sleep(100)
      }
    }
  }

  private fun adapterExited(exitCode: Int) {
    initialized.completeExceptionally(ExecutionException("The debug adapter exited with code $exitCode"))
    post { handler.handleDebuggerExited(exitCode) }
  }

  /** Runs a task on the events' thread, unless the session has ended. */
  private fun post(task: () -> Unit) {
    try {
      events.execute(task)
    }
    catch (e: RejectedExecutionException) {
      CidrDebuggerLog.LOG.debug(e)
    }
  }

  // ---- requests ----

  /** Waits for the adapter's answer; a refusal throws with the adapter's message. */
  @Throws(ExecutionException::class)
  private fun <T> request(name: String, future: CompletableFuture<T>, timeoutMillis: Long = REQUEST_TIMEOUT_MS): T = try {
    future.get(timeoutMillis, TimeUnit.MILLISECONDS)
  }
  catch (e: TimeoutException) {
    throw ExecutionException("The debug adapter did not answer $name")
  }
  catch (e: java.util.concurrent.ExecutionException) {
    throw e.cause as? ExecutionException ?: DebuggerCommandException(e.cause?.message ?: "$name failed")
  }

  /** Runs a call of the breakpoint manager; a refusal throws with the adapter's message. */
  @Throws(ExecutionException::class)
  private fun <T> breakpointRequest(call: suspend () -> T): T = try {
    runBlocking { call() }
  }
  catch (e: ExecutionException) {
    throw e
  }
  catch (e: Exception) {
    throw DebuggerCommandException(e.message ?: e.toString())
  }

  // ---- targets ----

  @Throws(ExecutionException::class)
  override fun loadForLaunch(installer: Installer, architectureId: String?): Inferior {
    val program = installer.install()
    return when (configuration.requestType) {
      DapRequestType.LAUNCH -> Session(DapRequestType.LAUNCH, configuration.getDapLaunchOptions(program))
      DapRequestType.ATTACH -> Session(DapRequestType.ATTACH, configuration.getDapAttachOptions(program))
    }
  }

  @Throws(ExecutionException::class)
  override fun loadForAttach(pid: Int): Inferior = Session(DapRequestType.ATTACH, configuration.getDapAttachOptions(pid))

  override fun loadCoreDump(coreFile: File, symbolFile: File?, sysroot: File?, pathMappings: List<PathMapping>): Inferior =
    throw ExecutionException("A debug adapter session cannot open a core dump")

  /**
   * The program the adapter launches or attaches to with [options]. Starting it sends the request, gives the
   * breakpoints to the adapter once it is initialized and ends its configuration.
   */
  private inner class Session(private val kind: DapRequestType, private val options: Map<String, Any?>) : Inferior() {
    override fun startNow(): Long {
      @Suppress("UNCHECKED_CAST") val arguments = options as Map<String, Any>
      val started = if (kind == DapRequestType.LAUNCH) server.launch(arguments) else server.attach(arguments)
      // An adapter that refuses the request never gets initialized.
      started.whenComplete { _, e -> if (e != null) initialized.completeExceptionally(e) }
      request("initialized", initialized, START_TIMEOUT_MS)
      breakpointRequest {
        breakpoints.configure { breakpoint, result ->
          if (!result.isVerified) {
            handler.handleDebuggerOutput("Breakpoint at ${breakpoint.debuggerPath}:${breakpoint.line} is not verified: ${result.message ?: ""}\n",
                                         ProcessOutputTypes.SYSTEM)
          }
        }
      }
      if (capabilities.supportsConfigurationDoneRequest == true) request("configurationDone", server.configurationDone(ConfigurationDoneArguments()))
      request(kind.name.lowercase(), started, START_TIMEOUT_MS)
      return pid
    }

    override fun detachNow() = disconnect(false)

    override fun destroyNow() = disconnect(true)
  }

  private fun disconnect(terminateDebuggee: Boolean) {
    if (disconnected) return
    disconnected = true
    request("disconnect", server.disconnect(DisconnectArguments().also { it.terminateDebuggee = terminateDebuggee }), DISCONNECT_TIMEOUT_MS)
  }

  // ---- breakpoints and running ----

  /**
   * Until the adapter is configured a breakpoint is only queued, and counts as resolved: the adapter verifies it at
   * its configuration, where an unverified one is reported to the debugger's output.
   */
  @Throws(ExecutionException::class)
  override fun addLineBreakpoint(path: String, line: Int, condition: String?): LLBreakpoint {
    val breakpoint = CidrDapSourceBreakpoint(path, line, condition?.takeIf { it.isNotBlank() })
    val result = breakpointRequest { breakpoints.addSourceBreakpoint(breakpoint) }
    return LLBreakpoint(number(breakpoint), result?.source?.path ?: path, result?.line ?: line, result?.isVerified ?: true)
  }

  private fun number(breakpoint: CidrDapBreakpoint): Int = nextNumber.getAndIncrement().also { numbers[it] = breakpoint }

  /** As a line breakpoint: queued until the adapter is configured, sent at once afterwards. */
  @Throws(ExecutionException::class)
  override fun addFunctionBreakpoint(name: String, condition: String?): LLBreakpoint {
    val breakpoint = CidrDapFunctionBreakpoint(name, condition?.takeIf { it.isNotBlank() })
    val result = breakpointRequest { breakpoints.addFunctionBreakpoint(breakpoint) }
    return LLBreakpoint(number(breakpoint), result?.source?.path, result?.line, result?.isVerified ?: true)
  }

  @Throws(ExecutionException::class)
  override fun removeBreakpoint(number: Int) {
    val breakpoint = numbers.remove(number) ?: return
    breakpointRequest { breakpoints.removeBreakpoints(listOf(breakpoint)) }
  }

  override fun resume() = running("continue") { thread -> server.continue_(ContinueArguments().also { it.threadId = thread }) }

  override fun stepOver() = running("next") { thread -> server.next(NextArguments().also { it.threadId = thread }) }

  override fun stepInto() = running("stepIn") { thread -> server.stepIn(StepInArguments().also { it.threadId = thread }) }

  override fun stepOut() = running("stepOut") { thread -> server.stepOut(StepOutArguments().also { it.threadId = thread }) }

  /** Lets the stopped thread go on with a request; the frames seen while it stood are gone then. */
  private fun running(name: String, send: (Int) -> CompletableFuture<*>) {
    frameIds.clear()
    request(name, send(stoppedThread.toInt()))
    handler.handleRunning()
  }

  override fun interrupt(): Boolean {
    val thread = stoppedThread.takeIf { it != 0L } ?: getThreads().firstOrNull()?.id ?: return false
    request("pause", server.pause(PauseArguments().also { it.threadId = thread.toInt() }))
    return true
  }

  // ---- threads, frames, values ----

  override fun getThreads(): List<LLThread> =
    request("threads", server.threads()).threads.map { LLThread(it.id.toLong(), null, it.name, null, null) }

  override fun getFrames(threadId: Long, from: Int, count: Int): List<LLFrame> {
    val arguments = StackTraceArguments().also {
      it.threadId = threadId.toInt()
      it.startFrame = from
      it.levels = count
    }
    return request("stackTrace", server.stackTrace(arguments)).stackFrames.mapIndexed { i, frame ->
      frameIds[threadId to from + i] = frame.id
      val path = frame.source?.path
      LLFrame(from + i, frame.name, frame.source?.name, path, if (path != null) frame.line - 1 else -1,
              frame.instructionPointerReference?.removePrefix("0x")?.toLongOrNull(16))
    }
  }

  private fun frameId(threadId: Long, frameIndex: Int): Int =
    frameIds[threadId to frameIndex] ?: getFrames(threadId, frameIndex, 1).firstOrNull()?.let { frameIds[threadId to frameIndex] }
    ?: throw DebuggerCommandException("No frame $frameIndex in thread $threadId")

  /** The variables of the frame's scopes of locals and arguments (the first scope, where none says so). */
  override fun getVariables(threadId: Long, frameIndex: Int): List<LLValue> {
    val scopes = request("scopes", server.scopes(ScopesArguments().also { it.frameId = frameId(threadId, frameIndex) })).scopes
    val locals = scopes.filter { !it.isExpensive && (it.presentationHint in LOCAL_SCOPES || it.name.lowercase() in LOCAL_SCOPES) }
    return locals.ifEmpty { scopes.take(1) }.flatMap { variables(it.variablesReference, null) }
  }

  private fun variables(reference: Int, parentExpression: String?): List<LLValue> =
    request("variables", server.variables(VariablesArguments().also { it.variablesReference = reference })).variables.map {
      val expression = it.evaluateName ?: parentExpression?.let { parent -> "($parent).${it.name}" } ?: it.name
      LLValue(it.name, it.type, it.value, it.variablesReference > 0, expression)
    }

  override fun evaluate(threadId: Long, frameIndex: Int, expression: String): LLValue {
    val result = evaluateIn(threadId, frameIndex, expression)
    return LLValue(expression, result.type, result.result, result.variablesReference > 0, expression)
  }

  override fun getChildren(threadId: Long, frameIndex: Int, value: LLValue): List<LLValue> {
    val reference = evaluateIn(threadId, frameIndex, value.expression).variablesReference
    return if (reference > 0) variables(reference, value.expression) else emptyList()
  }

  private fun evaluateIn(threadId: Long, frameIndex: Int, expression: String): EvaluateResponse =
    request("evaluate", server.evaluate(EvaluateArguments().also {
      it.expression = expression
      it.frameId = frameId(threadId, frameIndex)
      it.context = "watch"
    }))

  /** A command of the adapter's own console, in the stopped thread's top frame if there is one. */
  override fun executeConsoleCommand(command: String): String =
    request("evaluate", server.evaluate(EvaluateArguments().also {
      it.expression = command
      it.frameId = if (stoppedThread != 0L) frameIds[stoppedThread to 0] else null
      it.context = "repl"
    })).result

  override fun terminate() {
    try {
      disconnect(true)
    }
    catch (e: ExecutionException) {
      CidrDebuggerLog.LOG.debug(e)
    }
    listening?.cancel(true)
    try {
      socket?.close()
    }
    catch (e: IOException) {
      CidrDebuggerLog.LOG.debug(e)
    }
    if (!processHandler.process.waitFor(DISCONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)) processHandler.destroyProcess()
    events.shutdown()
  }

  // ---- events ----

  private inner class Client : IDebugProtocolClient {
    override fun initialized() {
      initialized.complete(Unit)
    }

    override fun process(args: ProcessEventArguments) {
      args.systemProcessId?.let { pid = it.toLong() }
    }

    override fun output(args: OutputEventArguments) = on {
      when (args.category) {
        "stdout" -> handler.handleTargetOutput(args.output, ProcessOutputTypes.STDOUT)
        "stderr" -> handler.handleTargetOutput(args.output, ProcessOutputTypes.STDERR)
        "telemetry" -> Unit
        else -> handler.handleDebuggerOutput(args.output, ProcessOutputTypes.SYSTEM)
      }
    }

    override fun stopped(args: StoppedEventArguments) = on { onStopped(args) }

    override fun continued(args: ContinuedEventArguments) = on { handler.handleRunning() }

    override fun exited(args: ExitedEventArguments) = on {
      exitReported = true
      handler.handleExited(args.exitCode)
    }

    /** An adapter may end the session without telling the program's exit code. */
    override fun terminated(args: TerminatedEventArguments?) = on {
      if (!exitReported) {
        exitReported = true
        handler.handleExited(0)
      }
    }

    /** The events arrive on the protocol's reader thread, where no request may wait for its answer. */
    private fun on(event: () -> Unit) = post {
      try {
        event()
      }
      catch (e: Exception) {
        CidrDebuggerLog.LOG.warn("The debug adapter's event failed", e)
      }
    }
  }

  private fun onStopped(args: StoppedEventArguments) {
    frameIds.clear()
    val threadId = args.threadId?.toLong() ?: getThreads().firstOrNull()?.id ?: 0L
    stoppedThread = threadId
    val frame = getFrames(threadId, 0, 1).firstOrNull() ?: LLFrame(0, "??", null, null, -1)
    val place = StopPlace(LLThread(threadId, null, null, "stopped", null), frame)
    when (args.reason) {
      "breakpoint", "function breakpoint", "instruction breakpoint", "data breakpoint" -> handler.handleBreakpoint(place, hitBreakpoint(args, frame))
      "step", "goto" -> handler.handleSteppedOrReached(place)
      "exception", "signal" -> handler.handleSignal(place, args.description ?: args.reason, args.text ?: "")
      else -> handler.handleInterrupted(place)
    }
  }

  /**
   * The number of the breakpoint hit: by the adapter's ids of it (lldb-vscode-16 gives none, but names the id in its
   * description, "breakpoint ID.LOCATION"), or else the line breakpoint at the frame's place.
   */
  private fun hitBreakpoint(args: StoppedEventArguments, frame: LLFrame): Int {
    val dapId = args.hitBreakpointIds?.firstOrNull() ?: args.description?.let { DESCRIBED_ID.matchEntire(it) }?.groupValues?.get(1)?.toIntOrNull()
    val byId = dapId?.let { runBlocking { breakpoints.getBreakpointByDapId(it) } }
    val hit = byId ?: numbers.values.filterIsInstance<CidrDapSourceBreakpoint>().firstOrNull {
      it.line == frame.line + 1 && frame.fullPath != null && File(it.debuggerPath).canonicalPath == File(frame.fullPath).canonicalPath
    }
    return numbers.entries.firstOrNull { it.value === hit }?.key ?: -1
  }

  private fun daemon(name: String, body: () -> Unit) {
    Thread({
      try {
        body()
      }
      catch (e: IOException) {
        CidrDebuggerLog.LOG.debug(e)
      }
    }, name).also { it.isDaemon = true }.start()
  }

  companion object {
    private const val REQUEST_TIMEOUT_MS = 30_000L
    private const val START_TIMEOUT_MS = 120_000L
    private const val CONNECT_TIMEOUT_MS = 10_000L
    private const val DISCONNECT_TIMEOUT_MS = 3_000L
    private val LOCAL_SCOPES = setOf("locals", "arguments")
    private val DESCRIBED_ID = Regex("breakpoint (\\d+)\\.\\d+")
  }
}
