package com.jetbrains.cidr.execution.debugger.backend.gdb

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputType
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.util.Key
import com.jetbrains.cidr.ArchitectureType
import com.jetbrains.cidr.execution.Installer
import com.jetbrains.cidr.execution.debugger.CidrDebuggerLog
import com.jetbrains.cidr.execution.debugger.backend.DebuggerCommandException
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver
import com.jetbrains.cidr.execution.debugger.backend.LLBreakpoint
import com.jetbrains.cidr.execution.debugger.backend.LLFrame
import com.jetbrains.cidr.execution.debugger.backend.LLMemoryHunk
import com.jetbrains.cidr.execution.debugger.backend.LLThread
import com.jetbrains.cidr.execution.debugger.backend.LLValue
import com.jetbrains.cidr.execution.debugger.memory.Address
import com.jetbrains.cidr.execution.debugger.memory.AddressRange
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Drives GDB through its machine interface: each request is a numbered MI command whose result record answers it;
 * the async records (`*running`, `*stopped`) go to the [DebuggerDriver.Handler]. A launched program reads and writes
 * named pipes, so its output never mixes with GDB's records.
 */
open class GDBDriver(
  handler: Handler,
  protected val configuration: GDBDriverConfiguration,
  protected val architectureType: ArchitectureType,
) : DebuggerDriver(handler) {
  private val commandLine: GeneralCommandLine = configuration.createDriverCommandLine(this, architectureType)
  final override val processHandler: BaseProcessHandler<*> = configuration.createDebugProcessHandler(commandLine)

  private val commandLock = Any()
  private var nextToken = 1L
  @Volatile private var pending: Pending? = null
  private val lineBuffer = StringBuilder()
  @Volatile private var interruptRequested = false
  /** Done while the target is stopped (GDB's `*stopped` record), a new one while it runs (`*running`). */
  @Volatile private var stopped: CompletableFuture<Unit> = CompletableFuture.completedFuture(Unit)
  /** Stops are reported from the start of the target on: the stops of loading it (attach, target remote) are not. */
  @Volatile private var targetStarted = false
  @Volatile private var exited = false
  @Volatile private var pid: Long = -1
  private var pathMappings: List<PathMapping> = emptyList()
  private var pipes: ProgramPipes? = null

  private class Pending(val token: Long, val command: String) {
    val result = CompletableFuture<GDBResponse.ResultRecord>()
    val console = StringBuilder()
  }

  init {
    processHandler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        if (ProcessOutputType.isStdout(outputType)) onStdout(event.text)
        else handler.handleDebuggerOutput(event.text, ProcessOutputTypes.STDERR)
      }

      override fun processTerminated(event: ProcessEvent) {
        exited = true
        pending?.result?.completeExceptionally(ExecutionException("GDB exited with code ${event.exitCode}"))
        pipes?.close()
        handler.handleDebuggerExited(event.exitCode)
      }
    })
  }

  @Throws(ExecutionException::class)
  override fun start() {
    processHandler.startNotify()
    command("-gdb-set mi-async on")
    command("-gdb-set pagination off")
    command("-gdb-set confirm off")
    command("-gdb-set width 0")
    command("-gdb-set height 0")
    if (commandLine.getUserData(ENABLE_STL_PRETTY_PRINTERS) != false) {
      val printers = commandLine.getUserData(PRETTY_PRINTERS_PATH)
      if (printers != null && File(printers).isDirectory) {
        console("python import sys; sys.path.insert(0, ${stringify(printers)})")
      }
      command("-enable-pretty-printing")
    }
  }

  // ---- GDB/MI output ----

  private fun onStdout(text: String) {
    synchronized(lineBuffer) {
      lineBuffer.append(text)
      while (true) {
        val eol = lineBuffer.indexOf("\n")
        if (eol < 0) break
        val line = lineBuffer.substring(0, eol).trimEnd('\r')
        lineBuffer.delete(0, eol + 1)
        if (line.isNotEmpty()) onLine(line)
      }
    }
  }

  private fun onLine(line: String) {
    val response = try {
      GDBResponse.parse(line)
    }
    catch (e: IllegalArgumentException) {
      // Not a record: text GDB printed to its own output.
      handler.handleDebuggerOutput(line + "\n", ProcessOutputTypes.SYSTEM)
      return
    }
    CidrDebuggerLog.LOG.debug("<- $line")
    when (response) {
      is GDBResponse.ResultRecord -> {
        val current = pending
        if (current != null && (response.token == null || response.token == current.token)) current.result.complete(response)
      }
      is GDBResponse.StreamRecord -> when (response.kind) {
        '~' -> {
          pending?.console?.append(response.text)
          handler.handleDebuggerOutput(response.text, ProcessOutputTypes.SYSTEM)
        }
        '@' -> handler.handleTargetOutput(response.text, ProcessOutputTypes.STDOUT)
        else -> CidrDebuggerLog.LOG.debug("GDB log: ${response.text}")
      }
      is GDBResponse.AsyncRecord -> onAsync(response)
      GDBResponse.Prompt -> Unit
    }
  }

  private fun onAsync(record: GDBResponse.AsyncRecord) {
    val results = record.resultList
    when (record.asyncClass) {
      "running" -> if (record.kind == '*') {
        stopped = CompletableFuture()
        handler.handleRunning()
      }
      "thread-group-started" -> results.getLong("pid")?.let { pid = it }
      "stopped" -> {
        stopped.complete(Unit)
        onStopped(results)
      }
    }
  }

  private fun onStopped(results: GDBTuple) {
    if (!targetStarted) return
    val reason = results.getString("reason")
    when (reason) {
      "exited-normally" -> return handler.handleExited(0)
      // GDB writes the exit code in octal.
      "exited" -> return handler.handleExited(results.getString("exit-code")?.toIntOrNull(8) ?: -1)
      "exited-signalled" -> {
        handler.handleDebuggerOutput("\nProgram terminated with signal ${results.getString("signal-name")}, ${results.getString("signal-meaning")}.\n",
                                     ProcessOutputTypes.SYSTEM)
        return handler.handleExited(-1)
      }
    }
    val threadId = results.getLong("thread-id") ?: 1
    val frame = results.getTuple("frame")?.let(::parseFrame) ?: LLFrame(0, "??", null, null, -1)
    val gdbPlace = StopPlace(LLThread(threadId, null, null, "stopped", null), frame)
    val threads = threadsProvider
    if (threads == null) reportStop(reason, results, gdbPlace)
    else threads.readStopPlaceAsync(bridge, this, results) { CompletableFuture.completedFuture(gdbPlace) }.thenAccept { reportStop(reason, results, it) }
  }

  private fun reportStop(reason: String?, results: GDBTuple, place: StopPlace) {
    when (reason) {
      "breakpoint-hit" -> handler.handleBreakpoint(place, results.getInt("bkptno", -1))
      "end-stepping-range", "function-finished", "location-reached" -> handler.handleSteppedOrReached(place)
      "signal-received" -> {
        val signal = results.getString("signal-name") ?: "?"
        if (signal == "SIGINT" && interruptRequested) handler.handleInterrupted(place)
        else handler.handleSignal(place, signal, results.getString("signal-meaning") ?: "")
      }
      else -> handler.handleInterrupted(place)
    }
    interruptRequested = false
  }

  // ---- commands ----

  /** Sends one MI command and waits for its result; an error result throws with GDB's message. */
  @Throws(ExecutionException::class)
  protected fun command(command: String, timeoutMillis: Long = COMMAND_TIMEOUT_MS): GDBTuple = send(command, timeoutMillis).first.resultList

  /** Runs a command of GDB's console; what it printed. */
  @Throws(ExecutionException::class)
  protected fun console(command: String, timeoutMillis: Long = COMMAND_TIMEOUT_MS): String =
    send("-interpreter-exec console ${stringify(command)}", timeoutMillis).second

  private fun send(command: String, timeoutMillis: Long): Pair<GDBResponse.ResultRecord, String> = synchronized(commandLock) {
    if (exited) throw ExecutionException("GDB is not running")
    val p = Pending(nextToken++, command)
    pending = p
    try {
      CidrDebuggerLog.LOG.debug("-> ${p.token}$command")
      val input: OutputStream = processHandler.processInput
      input.write("${p.token}$command\n".toByteArray(StandardCharsets.UTF_8))
      input.flush()
      val result = try {
        p.result.get(timeoutMillis, TimeUnit.MILLISECONDS)
      }
      catch (e: TimeoutException) {
        throw ExecutionException("GDB did not answer $command")
      }
      catch (e: java.util.concurrent.ExecutionException) {
        throw e.cause as? ExecutionException ?: ExecutionException(e.cause)
      }
      if (result.type == GDBResponse.ResultRecord.Type.error) {
        throw DebuggerCommandException(result.resultList.getString("msg") ?: "$command failed")
      }
      result to p.console.toString()
    }
    catch (e: java.io.IOException) {
      throw ExecutionException("Cannot send to GDB: ${e.message}", e)
    }
    finally {
      pending = null
    }
  }

  // ---- targets ----

  @Throws(ExecutionException::class)
  override fun loadForLaunch(installer: Installer, architectureId: String?): Inferior {
    val program = installer.install()
    command("-file-exec-and-symbols ${stringify(program.exePath)}")
    val workDirectory = program.workDirectory
    if (workDirectory != null) {
      val dir = configuration.convertToEnvPath(workDirectory.path) ?: workDirectory.path
      if (commandLine.getUserData(USE_TARGET_WORKING_DIR) != false) command("-environment-cd ${stringify(dir)}")
      else console("set cwd $dir")
    }
    for ((name, value) in program.environment) console("set environment $name=$value")
    val arguments = program.parametersList.list.joinToString(" ") { shellQuote(it) }
    val redirect = ProgramPipes.create()?.also { pipes = it }?.redirection() ?: ""
    command("-exec-arguments ${listOf(arguments, redirect).filter { it.isNotEmpty() }.joinToString(" ")}")
    return object : Inferior() {
      override fun startNow(): Long {
        pipes?.start(handler)
        targetStarted = true
        command("-exec-run")
        return pid
      }

      override fun detachNow() {
        command("-target-detach")
      }

      override fun destroyNow() {
        console("kill")
      }
    }
  }

  /** The process's input, while a launched program reads it from its pipe. */
  fun getProgramInput(): OutputStream? = pipes?.input

  @Throws(ExecutionException::class)
  override fun loadForAttach(pid: Int): Inferior {
    command("-target-attach $pid")
    this.pid = pid.toLong()
    return object : Inferior() {
      override fun startNow(): Long {
        targetStarted = true
        if (configuration.isContinueAfterAttachNeeded()) command("-exec-continue")
        else reportCurrentPlace(null)
        return pid.toLong()
      }

      override fun detachNow() {
        command("-target-detach")
      }

      override fun destroyNow() {
        console("kill")
      }
    }
  }

  @Throws(ExecutionException::class)
  override fun loadCoreDump(coreFile: File, symbolFile: File?, sysroot: File?, pathMappings: List<PathMapping>): Inferior {
    if (symbolFile != null) command("-file-exec-and-symbols ${stringify(envPath(symbolFile))}")
    if (sysroot != null) command("-gdb-set sysroot ${stringify(envPath(sysroot))}")
    setPathMappings(pathMappings)
    // GDB takes the core file's path as it is (no C string).
    val loaded = send("-target-select core ${envPath(coreFile)}", LOAD_TIMEOUT_MS).second
    return object : Inferior() {
      /** A core dump does not run: the session shows where the program stopped, and the signal that ended it. */
      override fun startNow(): Long {
        targetStarted = true
        reportCurrentPlace(loaded)
        return -1
      }
    }
  }

  /**
   * Connects to a remote target (`target remote` with [remoteCommand], such as `host:port`), after loading the symbols
   * of [targetFile] and before running the [additionalCommands]; starting it lets the stopped program go on (unless the
   * configuration keeps a target it connects to stopped: then it tells where it stopped).
   */
  @Throws(ExecutionException::class)
  fun loadForRemote(remoteCommand: String,
                    targetFile: File?,
                    sysroot: File?,
                    pathMappings: List<PathMapping>,
                    additionalCommands: List<String>): Inferior {
    if (targetFile != null) command("-file-exec-and-symbols ${stringify(envPath(targetFile))}")
    if (sysroot != null) command("-gdb-set sysroot ${stringify(envPath(sysroot))}")
    setPathMappings(pathMappings)
    command("-target-select remote $remoteCommand", LOAD_TIMEOUT_MS)
    for (additional in additionalCommands) {
      if (additional.startsWith("-")) command(additional) else console(additional)
    }
    return remoteInferior()
  }

  /**
   * Connects to a remote target through a [connectionScript] that holds its own `-target-select`, downloads and resets,
   * one command a line (MI commands start with `-`, the others go to the console), after loading the symbols of
   * [targetFile]. [name] names the target in errors; the callers pass false for [flag], the only mode here.
   */
  @Throws(ExecutionException::class)
  fun loadForRemote(connectionScript: List<String>,
                    name: String,
                    targetFile: File?,
                    sysroot: File?,
                    pathMappings: List<PathMapping>,
                    @Suppress("UNUSED_PARAMETER") flag: Boolean): Inferior {
    if (targetFile != null) command("-file-exec-and-symbols ${stringify(envPath(targetFile))}")
    if (sysroot != null) command("-gdb-set sysroot ${stringify(envPath(sysroot))}")
    setPathMappings(pathMappings)
    for (line in connectionScript) {
      try {
        if (line.startsWith("-")) command(line, LOAD_TIMEOUT_MS) else console(line, LOAD_TIMEOUT_MS)
      }
      catch (e: ExecutionException) {
        throw ExecutionException("$name: ${e.message}", e)
      }
    }
    return remoteInferior()
  }

  private fun remoteInferior(): Inferior {
    return object : Inferior() {
      override fun startNow(): Long {
        targetStarted = true
        if (configuration.isContinueAfterAttachNeeded()) command("-exec-continue")
        else reportCurrentPlace(null)
        return -1
      }

      override fun detachNow() {
        command("-target-detach")
      }

      override fun destroyNow() {
        console("kill")
      }
    }
  }

  private fun envPath(file: File): String = configuration.convertToEnvPath(file.path) ?: file.path

  private fun setPathMappings(mappings: List<PathMapping>) {
    pathMappings = mappings
    for (mapping in mappings) console("set substitute-path ${mapping.from} ${mapping.to}")
  }

  /** Tells the handler where the stopped program is: after a signal named in [consoleText], or else interrupted. */
  private fun reportCurrentPlace(consoleText: String?) {
    val info = command("-thread-info")
    val threadId = info.getLong("current-thread-id") ?: 1
    val thread = info.getList("threads").filterIsInstance<GDBTuple>().map(::parseThread).firstOrNull { it.id == threadId }
                 ?: LLThread(threadId, null, null, "stopped", null)
    val frame = getFrames(threadId, 0, 1).firstOrNull() ?: LLFrame(0, "??", null, null, -1)
    val place = StopPlace(thread, frame)
    val signal = consoleText?.let { SIGNAL.find(it) }
    if (signal != null) handler.handleSignal(place, signal.groupValues[1], signal.groupValues[2].trim())
    else handler.handleInterrupted(place)
  }

  // ---- breakpoints and running ----

  @Throws(ExecutionException::class)
  override fun addLineBreakpoint(path: String, line: Int, condition: String?): LLBreakpoint =
    insertBreakpoint(toTargetPath(configuration.convertToEnvPath(path) ?: path) + ":" + line, condition)

  @Throws(ExecutionException::class)
  override fun addFunctionBreakpoint(name: String, condition: String?): LLBreakpoint = insertBreakpoint(name, condition)

  private fun insertBreakpoint(location: String, condition: String?): LLBreakpoint {
    val options = if (condition.isNullOrBlank()) "" else "-c ${stringify(condition)} "
    val bkpt = command("-break-insert -f $options${stringify(location)}").getTuple("bkpt") ?: throw DebuggerCommandException("No breakpoint at $location")
    val resolved = bkpt.getString("addr") != "<PENDING>"
    return LLBreakpoint(bkpt.getInt("number", -1), bkpt.getString("fullname")?.let(::toLocalPath), bkpt.getString("line")?.toIntOrNull(), resolved)
  }

  @Throws(ExecutionException::class)
  override fun removeBreakpoint(number: Int) {
    command("-break-delete $number")
  }

  override fun resume() {
    command("-exec-continue")
  }

  override fun stepOver() {
    command("-exec-next")
  }

  override fun stepInto() {
    command("-exec-step")
  }

  override fun stepOut() {
    command("-exec-finish")
  }

  override fun interrupt(): Boolean {
    interruptRequested = true
    command("-exec-interrupt")
    return true
  }

  // ---- threads, frames, values ----

  override fun getThreads(): List<LLThread> {
    val gdbThreads = { command("-thread-info").getList("threads").filterIsInstance<GDBTuple>().map(::parseThread) }
    return threadsProvider?.getThreads(bridge, gdbThreads) ?: gdbThreads()
  }

  override fun getFrames(threadId: Long, from: Int, count: Int): List<LLFrame> {
    val gdbFrames = {
      command("-stack-list-frames --thread $threadId $from ${from + count - 1}").getList("stack").filterIsInstance<GDBTuple>().map(::parseFrame)
    }
    return threadsProvider?.getFrames(bridge, threadId, from, gdbFrames) ?: gdbFrames()
  }

  /**
   * Reads the threads, their frames and the place the program stopped another way than GDB's own (which each method is
   * given): the RTOS support shows the RTOS's tasks as threads.
   */
  interface ThreadsProvider {
    fun getThreads(bridge: Bridge, gdbThreads: () -> List<LLThread>): List<LLThread>

    fun getFrames(bridge: Bridge, threadId: Long, from: Int, gdbFrames: () -> List<LLFrame>): List<LLFrame>

    fun readStopPlaceAsync(bridge: Bridge, driver: GDBDriver, stopTuple: GDBTuple, gdbStopPlace: () -> CompletableFuture<StopPlace>): CompletableFuture<StopPlace>
  }

  /** The session's other way of reading threads, if any. */
  @Volatile var threadsProvider: ThreadsProvider? = null

  /** The variables with their types; a composite's value (which GDB leaves out there) is evaluated. */
  override fun getVariables(threadId: Long, frameIndex: Int): List<LLValue> =
    command("-stack-list-variables --thread $threadId --frame $frameIndex --simple-values").getList("variables").filterIsInstance<GDBTuple>().map {
      val name = it.getString("name") ?: "?"
      val type = it.getString("type")
      val value = it.getString("value")
        ?: runCatching { command("-data-evaluate-expression --thread $threadId --frame $frameIndex ${stringify(name)}").getString("value") }.getOrNull()
      LLValue(name, type, value, it.getString("value") == null || hasChildren(type, value), name)
    }

  override fun evaluate(threadId: Long, frameIndex: Int, expression: String): LLValue {
    // A frame of no thread (index -1) evaluates in GDB's current context, as for globals.
    val place = if (threadId < 0 || frameIndex < 0) "" else "--thread $threadId --frame $frameIndex "
    val value = command("-data-evaluate-expression $place${stringify(expression)}").getString("value")
    val variable = command("-var-create $place- * ${stringify(expression)}")
    val name = variable.getString("name")
    if (name != null) command("-var-delete $name")
    val type = variable.getString("type")
    return LLValue(expression, type, value, variable.getInt("numchild", 0) > 0 || hasChildren(type, value), expression)
  }

  override fun getChildren(threadId: Long, frameIndex: Int, value: LLValue): List<LLValue> {
    val name = command("-var-create --thread $threadId --frame $frameIndex - * ${stringify(value.expression)}").getString("name")
               ?: return emptyList()
    try {
      return children(name)
    }
    finally {
      command("-var-delete $name")
    }
  }

  /** The children of a variable object; the access groups of C++ classes (public, private) are opened. */
  private fun children(varName: String): List<LLValue> =
    command("-var-list-children --all-values ${stringify(varName)}").getList("children").filterIsInstance<GDBTuple>().flatMap { child ->
      val childName = child.getString("name") ?: return@flatMap emptyList()
      val exp = child.getString("exp") ?: childName
      val type = child.getString("type")
      if (type == null && exp in ACCESS_GROUPS) return@flatMap children(childName)
      val path = command("-var-info-path-expression ${stringify(childName)}").getString("path_expr") ?: exp
      listOf(LLValue(exp, type, child.getString("value"), child.getInt("numchild", 0) > 0, path))
    }

  override fun executeConsoleCommand(command: String): String = console(command)

  /** A request of the driver's extensions (the RTOS support), run through a [Bridge] while the program is stopped. */
  fun interface SuspendedCommand<T> {
    @Throws(ExecutionException::class)
    fun run(): T
  }

  /** What the driver's extensions (the RTOS support) reach of it: console requests, evaluation, the stop records' frames. */
  inner class Bridge {
    @Throws(ExecutionException::class)
    fun <T> executeCommand(command: SuspendedCommand<T>): T = command.run()

    /** Runs the requests on a thread of their own (the stop records come on the thread that reads GDB's answers). */
    fun <T> executeAsyncCommand(command: () -> T): CompletableFuture<T> = CompletableFuture.supplyAsync(command)

    /** Runs a console command; what it printed (kept out of the session's console). */
    @Throws(ExecutionException::class)
    fun sendSilentRequestAndGetOutput(request: String): String = console(request)

    /** The value of the expression, evaluated in the thread's frame (or GDB's current one for -1); the callers pass no [format]. */
    @Throws(ExecutionException::class)
    fun doEvaluateAndLoad(threadId: Long, frameIndex: Int, expression: String, @Suppress("UNUSED_PARAMETER") format: String?): String =
      evaluate(threadId, frameIndex, expression).value ?: throw DebuggerCommandException("No value of $expression")

    fun doReadFrame(index: Int, frameTuple: GDBTuple): LLFrame = parseFrame(frameTuple).copy(index = index)

    /** The value a finished function returned (`finish`), if the stop record has one. */
    fun doReadReturnValue(stopTuple: GDBTuple, threadId: Long, frameIndex: Int): LLValue? {
      val value = stopTuple.getString("return-value") ?: return null
      val name = stopTuple.getString("gdb-result-var") ?: "\$"
      return LLValue(name, null, value, hasChildren(null, value), name)
    }
  }

  /** Hands the extensions the driver's requests. */
  val bridge: Bridge = Bridge()

  /** Throws when the driver can take no more requests: GDB has exited. */
  @Throws(ExecutionException::class)
  fun checkErrors() {
    if (exited) throw ExecutionException("GDB is not running")
  }

  /**
   * Runs a console command (such as `monitor ...` to the GDB server), the target stopped first when it runs (a stopped
   * one refuses the interrupt); what it printed.
   */
  @Throws(ExecutionException::class)
  fun interruptAndExecuteConsole(command: String): String {
    try {
      interrupt()
      // GDB refuses the console command while the target runs: its stop first (the wait bounded).
      stopped.copy().completeOnTimeout(Unit, COMMAND_TIMEOUT_MS, TimeUnit.MILLISECONDS).join()
    }
    catch (e: DebuggerCommandException) {
      CidrDebuggerLog.LOG.debug("not running: ${e.message}")
    }
    return console(command)
  }

  override fun dumpMemory(range: AddressRange): List<LLMemoryHunk> =
    command("-data-read-memory-bytes ${range.start} ${range.size}").getList("memory").filterIsInstance<GDBTuple>().map {
      val begin = Address.parseHexString(it.getString("begin") ?: "0")
      val contents = it.getString("contents") ?: ""
      val bytes = ByteArray(contents.length / 2) { i -> contents.substring(2 * i, 2 * i + 2).toInt(16).toByte() }
      LLMemoryHunk(AddressRange(begin, begin + (bytes.size - 1)), bytes)
    }

  override fun writeMemory(address: Address, bytes: ByteArray) {
    command("-data-write-memory-bytes $address ${bytes.joinToString("") { "%02x".format(it) }}")
  }

  override fun terminate() {
    if (exited) return
    try {
      command("-gdb-exit", 3000)
    }
    catch (e: ExecutionException) {
      CidrDebuggerLog.LOG.debug(e)
    }
    if (!processHandler.waitFor(3000)) processHandler.destroyProcess()
  }

  private fun parseThread(tuple: GDBTuple): LLThread {
    val targetId = tuple.getString("target-id")
    val tid = targetId?.let { LWP.find(it)?.groupValues?.get(1)?.toLongOrNull() }
    return LLThread(tuple.getLong("id") ?: 0, tid, tuple.getString("name"), tuple.getString("state"), targetId)
  }

  protected fun parseFrame(tuple: GDBTuple): LLFrame = LLFrame(
    tuple.getInt("level", 0),
    tuple.getString("func") ?: "??",
    tuple.getString("file"),
    tuple.getString("fullname")?.let(::toLocalPath),
    tuple.getString("line")?.toIntOrNull()?.minus(1) ?: -1,
    tuple.getLong("addr"),
    tuple.getString("from"),
  )

  private fun toLocalPath(targetPath: String): String {
    val mapped = pathMappings.firstOrNull { targetPath.startsWith(it.from) }?.let { it.to + targetPath.substring(it.from.length) } ?: targetPath
    return configuration.convertToLocalPath(mapped) ?: mapped
  }

  private fun toTargetPath(localPath: String): String =
    pathMappings.firstOrNull { localPath.startsWith(it.to) }?.let { it.from + localPath.substring(it.to.length) } ?: localPath

  private fun hasChildren(type: String?, value: String?): Boolean =
    value?.startsWith("{") == true || type?.trimEnd()?.let { (it.endsWith("*") && !it.startsWith("char")) || it.endsWith("]") } == true

  /**
   * The named pipes a launched program reads its input from and writes its output and errors to, made with `mkfifo`;
   * null where they cannot be made (the program then shares GDB's input and output).
   */
  private class ProgramPipes(private val dir: File) {
    private val stdin = File(dir, "stdin")
    private val stdout = File(dir, "stdout")
    private val stderr = File(dir, "stderr")
    @Volatile var input: OutputStream? = null

    fun redirection(): String = "< ${shellQuote(stdin.path)} > ${shellQuote(stdout.path)} 2> ${shellQuote(stderr.path)}"

    fun start(handler: Handler) {
      daemon("program input") { input = FileOutputStream(stdin) }
      reader(stdout, ProcessOutputTypes.STDOUT, handler)
      reader(stderr, ProcessOutputTypes.STDERR, handler)
    }

    private fun reader(pipe: File, type: Key<*>, handler: Handler) = daemon("program output") {
      FileInputStream(pipe).use { stream ->
        val buffer = ByteArray(8192)
        while (true) {
          val n = stream.read(buffer)
          if (n < 0) break
          if (n > 0) handler.handleTargetOutput(String(buffer, 0, n, StandardCharsets.UTF_8), type)
        }
      }
    }

    private fun daemon(name: String, body: () -> Unit) {
      val thread = Thread({
        try {
          body()
        }
        catch (e: java.io.IOException) {
          CidrDebuggerLog.LOG.debug(e)
        }
      }, name)
      thread.isDaemon = true
      thread.start()
    }

    fun close() {
      try {
        input?.close()
      }
      catch (ignored: java.io.IOException) {
      }
      dir.deleteRecursively()
    }

    companion object {
      fun create(): ProgramPipes? {
        val dir = Files.createTempDirectory("gdb-program").toFile()
        for (name in listOf("stdin", "stdout", "stderr")) {
          val made = try {
            ProcessBuilder("mkfifo", File(dir, name).path).start().waitFor() == 0
          }
          catch (e: java.io.IOException) {
            false
          }
          if (!made) {
            dir.deleteRecursively()
            return null
          }
        }
        return ProgramPipes(dir)
      }
    }
  }

  companion object {
    /** The folder of the pretty printers GDB loads (a command line's user data). */
    @JvmField val PRETTY_PRINTERS_PATH: Key<String> = Key.create("GDBDriver.PRETTY_PRINTERS_PATH")

    /** Whether GDB shows the standard library's containers through pretty printers (a command line's user data). */
    @JvmField val ENABLE_STL_PRETTY_PRINTERS: Key<Boolean> = Key.create("GDBDriver.ENABLE_STL_PRETTY_PRINTERS")

    /** Whether GDB itself moves to the program's working folder (else only the program starts there). */
    @JvmField val USE_TARGET_WORKING_DIR: Key<Boolean> = Key.create("GDBDriver.USE_TARGET_WORKING_DIR")

    private const val COMMAND_TIMEOUT_MS = 30_000L
    private const val LOAD_TIMEOUT_MS = 120_000L
    private val ACCESS_GROUPS = setOf("public", "private", "protected")
    private val LWP = Regex("""(?:LWP|process|Thread) (\d+)""")
    private val SIGNAL = Regex("""Program terminated with signal (\w+), ([^.\n]*)""")

    /** A console command as the MI command that runs it (`-interpreter-exec console "..."`). */
    @JvmStatic
    fun createConsoleCommand(command: String): String = "-interpreter-exec console ${stringify(command)}"

    /** An argument quoted for the shell GDB starts the program with. */
    @JvmStatic
    fun shellQuote(argument: String): String =
      if (argument.isNotEmpty() && argument.all { it.isLetterOrDigit() || it in "-_./=:,+@%" }) argument
      else "'" + argument.replace("'", "'\\''") + "'"
  }
}
