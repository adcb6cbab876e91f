/*
 * Drives a CMake script debugging session over the Debug Adapter Protocol, connecting through a
 * Unix domain socket or a Windows named pipe once CMake prints that it is waiting for a client.
 * Requests to the adapter are wrapped as suspend lambdas and pushed into one bounded queue, which
 * a single sender coroutine drains in order, so queued initialize, setBreakpoints, launch,
 * configurationDone, stepping and variable requests never overlap. Adapter events arrive on a
 * separate receiver thread in DAPClient, whose stopped handling is queued too before it reports
 * positions, breakpoints or exceptions to the XDebugSession. Nested classes turn DAP stack traces,
 * scopes and variables into platform frames and value nodes. stopAsync runs once, sending
 * terminate and disconnect through the queue before closing the transport and cancelling the
 * session scope.
 */
package com.jetbrains.cidr.cpp.execution.debugger

import com.intellij.execution.ExecutionResult
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.icons.AllIcons
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.coroutines.childScope
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.ProjectScope
import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ConcurrencyUtil
import com.intellij.util.ThreeState
import com.intellij.util.io.await
import com.intellij.util.text.nullize
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerBundle
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.evaluation.EvaluationMode
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XInlineDebuggerDataCallback
import com.intellij.xdebugger.frame.XNamedValue
import com.intellij.xdebugger.frame.XNavigatable
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import com.intellij.xdebugger.frame.presentation.XValuePresentation
import com.intellij.xdebugger.impl.XDebuggerManagerImpl
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.pty4j.windows.cygwin.CygwinPTYInputStream
import com.pty4j.windows.cygwin.CygwinPTYOutputStream
import com.pty4j.windows.winpty.NamedPipe
import com.sun.jna.platform.win32.Kernel32
import com.sun.jna.platform.win32.WinBase
import com.sun.jna.platform.win32.WinNT
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.UnixDomainSocketAddress
import java.nio.channels.Channels
import java.nio.channels.ReadableByteChannel
import java.nio.channels.WritableByteChannel
import java.nio.channels.SocketChannel
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.JvmStatic
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import kotlinx.coroutines.sync.Semaphore
import org.eclipse.lsp4j.debug.BreakpointEventArguments
import org.eclipse.lsp4j.debug.Capabilities
import org.eclipse.lsp4j.debug.ConfigurationDoneArguments
import org.eclipse.lsp4j.debug.ContinueArguments
import org.eclipse.lsp4j.debug.DisconnectArguments
import org.eclipse.lsp4j.debug.EvaluateArguments
import org.eclipse.lsp4j.debug.ExitedEventArguments
import org.eclipse.lsp4j.debug.InitializeRequestArguments
import org.eclipse.lsp4j.debug.NextArguments
import org.eclipse.lsp4j.debug.PauseArguments
import org.eclipse.lsp4j.debug.ScopesArguments
import org.eclipse.lsp4j.debug.SetBreakpointsArguments
import org.eclipse.lsp4j.debug.Source
import org.eclipse.lsp4j.debug.SourceBreakpoint
import org.eclipse.lsp4j.debug.StackFrame
import org.eclipse.lsp4j.debug.StackTraceArguments
import org.eclipse.lsp4j.debug.StackTraceResponse
import org.eclipse.lsp4j.debug.StepInArguments
import org.eclipse.lsp4j.debug.StepOutArguments
import org.eclipse.lsp4j.debug.SteppingGranularity
import org.eclipse.lsp4j.debug.StoppedEventArguments
import org.eclipse.lsp4j.debug.TerminateArguments
import org.eclipse.lsp4j.debug.Variable
import org.eclipse.lsp4j.debug.VariablesArguments
import org.eclipse.lsp4j.debug.VariablesResponse
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer
import org.eclipse.lsp4j.jsonrpc.MessageConsumer
import org.eclipse.lsp4j.jsonrpc.debug.DebugLauncher
import org.eclipse.lsp4j.jsonrpc.messages.RequestMessage
import org.jetbrains.annotations.Contract
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.ProcessHandlerWrapper

/**
 * One instance per debug session. The constructor dereferences the CPP_ENVIRONMENT_KEY user data
 * of executionResult's process handler with !!, so that data must be set. pipePath names the
 * socket or pipe that CMake listens on.
 */
class CMakeDapDebugProcess(
  session: XDebugSession,
  private val executionResult: ExecutionResult,
  private val pipePath: String,
) : XDebugProcess(session) {

  /**
   * Shared by all sessions: ourId numbers the instances so each gets distinct names for its scope,
   * sender coroutine and receiver thread. NATIVE_FUNCTIONS lists the function names after which a
   * synthetic native frame is inserted.
   */
  companion object {
    @JvmStatic
    val LOG: Logger = logger<CMakeDapDebugProcess>()

    /**
     * Reads the registry flag cmake.debugger.enabled on each call.
     */
    @JvmStatic
    fun isEnabled() = Registry.`is`("cmake.debugger.enabled")

    val NATIVE_FUNCTIONS = setOf("project")
    val ourId = AtomicInteger()
  }

  /**
   * Child of the project-level CMakeDapDebugService scope. Cancelling it at the end of stop
   * cleanup also ends the sender and a connect that is still running.
   */
  private val myDebugSessionScope: CoroutineScope
  private val mySender: Job
  /**
   * Remote proxy for adapter requests. It is lateinit, so stopAsync checks isInitialized to tell
   * whether connect got far enough to talk to the adapter.
   */
  internal lateinit var myServer: IDebugProtocolServer
  private lateinit var myReceiver: Future<Void>
  private val myReceiverExecutor: ExecutorService

  /**
   * FIFO of pending adapter commands, bounded at 100. add throws IllegalStateException when the
   * queue is full rather than blocking the caller.
   */
  private val mySendQueue: BlockingQueue<suspend () -> Unit> = ArrayBlockingQueue(100)
  /**
   * Holds the promise of the first stopAsync call; null means stopping has not started.
   */
  private val myStopPromise = AtomicReference<Promise<Any>>()
  /**
   * Counted down by the exited event. stopAsync checks it to decide whether to ask the adapter to
   * terminate the debuggee and how long to wait for disconnect.
   */
  private val myTargetExited = CountDownLatch(1)
  /**
   * Line breakpoints per file. The breakpoint handler changes them inside queued commands;
   * syncBreakpoints and DAPClient read them to map adapter lines back to platform breakpoints.
   */
  internal val myFileBreakpoints = ConcurrentHashMap<VirtualFile, MutableSet<XLineBreakpoint<CMakeLineBreakpointProperties>>>()
  private val myVarNamesProvider = CMakeVarNamesProvider(session.project)
  /**
   * connect waits for this counter to reach zero before it queues launch and configurationDone.
   */
  internal val myPendingBreakpointCount = AtomicInteger()

  @Volatile
  private var myRunToPosition: XSourcePosition? = null

  @Volatile
  private var myCapabilities: Capabilities? = null

  /**
   * The single handler for CMake line breakpoints, returned by getBreakpointHandlers.
   */
  private val myBreakpointHandlers = arrayOf<XBreakpointHandler<*>>(CMakeDapLineBreakpointHandler(this))
  private val myCPPEnvironment: CPPEnvironment
  /**
   * Transport resources (streams, the socket channel or the pipe handle) closed one by one during
   * stop cleanup; an IOException from one does not prevent closing the rest.
   */
  internal val myCloseables = Collections.synchronizedList(ArrayList<Closeable>())

  /**
   * Stack captured by a plain step into and consumed by the next stopped event to detect a step
   * into code outside the project; null disables that check.
   */
  private val myStackBeforeStepIn = AtomicReference<Array<StackFrame>?>()

  @Volatile
  private var myConnected = false

  /**
   * Created with its one permit already taken, so getPipeStreams suspends on acquire until the
   * listener releases the permit upon seeing the waiting message.
   */
  private val myCanConnectSemaphore = Semaphore(1, 1)

  init {
    // The instance number keeps coroutine and thread names distinct when several sessions run at
    // once.
    val namePrefix = "${javaClass.simpleName}-${ourId.incrementAndGet()}"
    val project = session.project
    val service = project.service<CMakeDapDebugService>()
    myDebugSessionScope = service.coroutineScope.childScope("$namePrefix-session")
    // Runs commands one at a time on the IO dispatcher, which serialises queued adapter requests
    // in enqueue order. The one-second poll timeout lets the loop notice cancellation even while
    // the queue stays empty.
    mySender = myDebugSessionScope.launch(CoroutineName("$namePrefix-sender") + Dispatchers.IO) {
      while (isActive) {
        mySendQueue.poll(1, TimeUnit.SECONDS)?.let {
          try {
            // coroutineScope makes each command a child of the sender job, so stopAsync's
            // cancelChildren aborts the command in flight. Any coroutines the command starts also
            // finish before the next command begins.
            coroutineScope {
              it.invoke()
            }
          }
          catch (e: Exception) {
            // A failed command is logged and shown as a notification, but the loop keeps going so
            // later commands still run; cancellations are dropped silently.
            if (e !is CancellationException) {
              LOG.warn(e)
              showErrorNotification("cmake.dbg.command.error", e)
            }
          }
        }
        yield()
      }
    }
    // lsp4j runs its message reader on this single thread, so incoming events are handled in
    // arrival order.
    myReceiverExecutor = ConcurrencyUtil.newSingleThreadExecutor("$namePrefix-receiver")

    // The environment maps paths reported by the adapter to local files in findVirtualFile.
    myCPPEnvironment = executionResult.processHandler.getUserData(CMakeRunProfileState.CPP_ENVIRONMENT_KEY)!!
    executionResult.processHandler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        if (!myConnected) {
          // the pipe may be opened once CMake reports that it waits for the client
          val text = event.text
          if (text != null && text.contains("Waiting for debugger client to connect")) {
            myCanConnectSemaphore.release()
          }
        }
      }

      // Reports the CMake exit code in the debugger console, independently of the DAP exited
      // event.
      override fun processTerminated(event: ProcessEvent) {
        val exitCode = event.exitCode
        val console = session.consoleView
        LOG.debug("CMake process terminated with exit code $exitCode")
        console?.print("Process terminated with exit code $exitCode\n", ConsoleViewContentType.SYSTEM_OUTPUT)
      }
    })
  }

  /**
   * Expressions are edited as plain text with no CMake-specific context; the source position and
   * evaluation mode are ignored.
   */
  override fun getEditorsProvider(): XDebuggerEditorsProvider {
    return object : XDebuggerEditorsProvider() {
      override fun getFileType(): FileType = PlainTextFileType.INSTANCE

      override fun createDocument(project: Project,
                                  expression: XExpression,
                                  sourcePosition: XSourcePosition?,
                                  mode: EvaluationMode): Document {
        return EditorFactory.getInstance().createDocument(expression.expression)
      }
    }
  }

  /**
   * Falls back to a handler that does nothing when the execution result has none, then wraps that
   * handler with this process.
   */
  override fun doGetProcessHandler(): ProcessHandler {
    val handler = executionResult.processHandler ?: object : ProcessHandler() {
      override fun destroyProcessImpl() {}
      override fun detachProcessImpl() {}
      override fun detachIsDefault(): Boolean = false
      override fun getProcessInput(): OutputStream? = null
    }
    return ProcessHandlerWrapper(this, handler)
  }

  /**
   * Connects in the session scope. Any failure, including failing to open the pipe, is logged and
   * notified, and it stops the session.
   */
  override fun sessionInitialized() {
    myDebugSessionScope.launch {
      try {
        connect()
      }
      catch (e: Exception) {
        LOG.warn(e)
        showErrorNotification("cmake.dbg.failed.to.connect", e)
        session.stop()
      }
    }
  }

  /**
   * Order matters here. The streams open only after CMake announces it is waiting. initialize is
   * queued before the platform registers breakpoints, so their setBreakpoints commands follow it.
   * launch and configurationDone are queued last, so the adapter has the breakpoints before the
   * script runs.
   */
  suspend fun connect() {
    val (input, output) = getPipeStreams(pipePath)
    // Registered right away so that stop cleanup closes them even if a later step of connect
    // fails.
    myCloseables += input
    myCloseables += output
    val clientMessageConsumer = DAPClient(this)

    val serverMessageConsumer = DebugLauncher.Builder<IDebugProtocolServer>()
      .setExecutorService(myReceiverExecutor)
      .setLocalService(clientMessageConsumer)
      .setRemoteInterface(IDebugProtocolServer::class.java)
      .setInput(input)
      .setOutput(output)
      .wrapMessages { consumer: MessageConsumer ->
        MessageConsumer {
          // A RequestMessage is logged as out and any other message as in. Messages are logged
          // only when debug logging is on, so the strings are not built otherwise.
          with(LOG) {
            if (isDebugEnabled) {
              val dir =
                if (it is RequestMessage) "out"
                else "in"
              debug("$dir: $it")
            }
          }
          consumer.consume(it)
        }
      }
      .create()

    // remoteProxy turns IDebugProtocolServer calls into JSON-RPC requests; startListening begins
    // reading on myReceiverExecutor and returns the future that stop cleanup cancels.
    myServer = serverMessageConsumer.remoteProxy
    myReceiver = serverMessageConsumer.startListening()
    // initialize goes through the queue like other requests, and its capabilities are kept for the
    // stop sequence.
    enqueue {
      myCapabilities = myServer.initialize(InitializeRequestArguments().apply {
        clientID = "clion"
        clientName = "clion"
        adapterID = "cmake"
        pathFormat = "path"
      }).await()
    }
    // checkCanInitBreakpoints returns false, so breakpoints are registered here, after the
    // connection exists. Each registration queues a setBreakpoints command behind initialize.
    session.initBreakpoints()
    // Polls every 10 ms. This suspends only connect; the sender keeps working through the queue
    // meanwhile.
    while (myPendingBreakpointCount.get() > 0) {
      delay(10.milliseconds)
    }
    // The views are rebuilt and pause is enabled only now that the adapter is reachable.
    session.rebuildViews()
    session.setPauseActionSupported(true)
    session.ui?.defaults?.initContentAttraction("FrameContent", "startup")
    // In the FIFO the adapter therefore sees initialize, then setBreakpoints for each file, then
    // launch and configurationDone.
    enqueue {
      myServer.launch(emptyMap<String, Any>())
      myServer.configurationDone(ConfigurationDoneArguments())
    }
    // From here on, the process listener no longer looks for the waiting message.
    myConnected = true
  }

  /**
   * Called from platform callbacks, the receiver thread and queued commands alike. It only appends
   * to the queue, so a command queued from within another command runs after the current one
   * finishes; the step out requested by the stopped handler is an example.
   */
  private fun enqueue(f: suspend () -> Unit) {
    mySendQueue.add(f)
  }

  /**
   * Returning false keeps the platform from registering breakpoints by itself; connect calls
   * initBreakpoints once the adapter is reachable.
   */
  override fun checkCanInitBreakpoints() = false

  override fun createConsole(): ExecutionConsole {
    return executionResult.executionConsole
  }

  override fun resume(context: XSuspendContext?) {
    enqueue {
      // The reply is not awaited, so the next queued command may go out before the adapter
      // acknowledges the continue.
      myServer.continue_(ContinueArguments())
    }
  }

  override fun startStepOver(context: XSuspendContext?) {
    enqueue {
      myServer.next(NextArguments().apply {
        granularity = SteppingGranularity.LINE
      })
    }
  }

  /**
   * Saves the current frames so that the next stopped event can tell whether this step went one
   * frame deeper into a file outside the project.
   */
  override fun startStepInto(context: XSuspendContext?) {
    enqueue {
      val execStack = context?.activeExecutionStack as? CMakeDapExecutionStack
      val stackFrames = execStack?.stack?.stackFrames
      myStackBeforeStepIn.set(stackFrames)

      myServer.stepIn(StepInArguments().apply {
        granularity = SteppingGranularity.LINE
      })
    }
  }

  /**
   * Clearing the saved stack makes isSteppedIntoLibraryCode return false, so a forced step stays
   * wherever it lands.
   */
  override fun startForceStepInto(context: XSuspendContext?) {
    enqueue {
      myStackBeforeStepIn.set(null)
      myServer.stepIn(StepInArguments().apply {
        granularity = SteppingGranularity.LINE
      })
    }
  }

  override fun startStepOut(context: XSuspendContext?) {
    enqueue {
      myServer.stepOut(StepOutArguments().apply {
        granularity = SteppingGranularity.LINE
      })
    }
  }

  /**
   * Waits for the pause reply, then reports the stack of the first listed thread itself, using
   * thread id 0 when the adapter lists no threads. The stopped event that follows is then ignored
   * because the session is already suspended.
   */
  override fun startPausing() {
    enqueue {
      myServer.pause(PauseArguments()).await()
      val threads = myServer.threads().await()
      val tid = threads.threads.firstOrNull()?.id ?: 0

      val stacktrace = myServer.stackTrace(StackTraceArguments().apply {
        threadId = tid
      }).await()
      session.positionReached(CMakeDapSuspendContext(this@CMakeDapDebugProcess, stacktrace))
    }
  }

  /**
   * Adds a temporary adapter breakpoint at the target by syncing its file while myRunToPosition is
   * set, then continues. The stopped handler removes that breakpoint again.
   */
  override fun runToPosition(position: XSourcePosition, context: XSuspendContext?) {
    enqueue {
      myRunToPosition = position
      syncBreakpoints(position.file)
      myServer.continue_(ContinueArguments())
    }
  }

  /**
   * Only the call that installs its promise in myStopPromise performs the shutdown; later calls
   * get that same promise back.
   */
  override fun stopAsync(): Promise<Any> {
    val newPromise = AsyncPromise<Any>()
    if (myStopPromise.compareAndSet(null, newPromise)) {
      // Dropping the queued commands and cancelling the one in flight lets the shutdown command
      // run next.
      mySendQueue.clear()
      mySender.cancelChildren()

      // Resolves the promise first, then stops the receiver and its thread, stops the session,
      // closes the transports and finally cancels the session scope, which also ends the sender
      // running this code.
      val cleanup: () -> Unit = {
        newPromise.setResult(Any())
        if (::myReceiver.isInitialized) {
          myReceiver.cancel(true)
        }
        myReceiverExecutor.shutdownNow()

        session.stop()
        for (closeable in myCloseables) {
          try {
            closeable.close()
          }
          catch (e: IOException) {
            LOG.warn("Exception trying to close $closeable", e)
          }
        }
        myDebugSessionScope.cancel()
      }
      // Without a server proxy there is nothing to tell the adapter, so cleanup runs at once.
      // Otherwise terminate and disconnect go through the queue.
      if (::myServer.isInitialized) {
        enqueue {
          // A 1 ms wait amounts to checking whether the exited event has already arrived.
          val targetExited = myTargetExited.await(1, TimeUnit.MILLISECONDS)
          try {
            // terminate is sent only when the target is still running and the adapter advertised
            // support for it.
            if (!targetExited && myCapabilities?.supportTerminateDebuggee == true) {
              myServer.terminate(TerminateArguments())?.await()
            }
          }
          finally {
            try {
              // A target that has already exited gets 5 seconds to disconnect, a running one only
              // 100 ms; after the timeout, cleanup proceeds anyway.
              val timeout = if (targetExited) 5.seconds else 100.milliseconds
              withBackgroundProgress(session.project, CMakeBundle.message("cmake.dbg.disconnecting.progress.title"), cancellable = true) {
                withTimeout(timeout) {
                  myServer.disconnect(DisconnectArguments()).await()
                }
              }
            }
            catch (e: TimeoutCancellationException) {
              // timed out, clean up anyway
            }
            catch (e: Exception) {
              // Cancellation is rethrown, but the finally block still runs cleanup first.
              if (e is CancellationException) {
                throw e
              }
              LOG.warn("Error while stopping debug session", e)
            }
            finally {
              cleanup()
            }
          }
        }
      }
      else {
        cleanup()
      }
    }
    return myStopPromise.get()
  }

  override fun getBreakpointHandlers(): Array<out XBreakpointHandler<*>> {
    return myBreakpointHandlers
  }

  /**
   * Maps the adapter path to a local path through the toolchain environment and looks it up in the
   * VFS with refresh. A null or empty path, or a file that cannot be found, gives null.
   */
  @Contract("null -> null")
  private fun findVirtualFile(filePath: String?): VirtualFile? {
    val localPath = if (filePath.isNullOrEmpty()) null else myCPPEnvironment.toLocalPath(null, filePath)
    return if (localPath != null) VfsUtil.findFileByIoFile(File(localPath), true) else null
  }

  /**
   * Both callbacks update myFileBreakpoints and resend the file's whole breakpoint list inside a
   * queued command, so the changes stay ordered with the other requests. Breakpoints without a
   * source position are ignored.
   */
  class CMakeDapLineBreakpointHandler(val proc: CMakeDapDebugProcess) :
    XBreakpointHandler<XLineBreakpoint<CMakeLineBreakpointProperties>>(CMakeLineBreakpointType::class.java) {

    override fun registerBreakpoint(breakpoint: XLineBreakpoint<CMakeLineBreakpointProperties>) {
      val position = breakpoint.sourcePosition ?: return
      proc.enqueue {
        // A concurrent key set lets the receiver thread read the set while queued commands change
        // it.
        proc.myFileBreakpoints.computeIfAbsent(position.file) { ConcurrentHashMap.newKeySet() }.add(breakpoint)
        proc.syncBreakpoints(position.file)
      }
    }

    override fun unregisterBreakpoint(breakpoint: XLineBreakpoint<CMakeLineBreakpointProperties>, temporary: Boolean) {
      val position = breakpoint.sourcePosition ?: return
      proc.enqueue {
        // The file's set may be left empty; syncBreakpoints then sends an empty list, which clears
        // that source on the adapter.
        proc.myFileBreakpoints[position.file]?.remove(breakpoint)
        proc.syncBreakpoints(position.file)
      }
    }
  }

  suspend fun syncBreakpoints(file: VirtualFile) {
    val fileBreakpoints = myFileBreakpoints[file] ?: setOf()
    val line1ToBreakpoint = HashMap<Line1, XLineBreakpoint<CMakeLineBreakpointProperties>>()
    val dapBreakpoints = ArrayList<SourceBreakpoint>()

    for (bp in fileBreakpoints) {
      SourceBreakpoint().also {
        it.setLine1(bp.getLine1())
        dapBreakpoints += it
        // Two breakpoints on the same line are both sent, but only the last one stays in the map
        // and can be marked verified.
        line1ToBreakpoint[bp.getLine1()] = bp
      }
    }

    // The run-to target is sent too but kept out of line1ToBreakpoint, so its entry in the reply
    // marks no platform breakpoint.
    myRunToPosition?.let { position ->
      if (position.file == file) {
        SourceBreakpoint().also {
          it.setLine1(position.getLine1())
          dapBreakpoints += it
        }
      }
    }

    val response = myServer.setBreakpoints(SetBreakpointsArguments().also {
      it.source = Source().also {
        it.path = file.path
      }
      it.breakpoints = dapBreakpoints.toTypedArray()
    }).await()

    val dapLines = HashSet<Line1>()
    for (dapBp in response.breakpoints) {
      dapLines += dapBp.getLine1()
      // An unverified breakpoint whose line is returned is left unchanged; a later changed event
      // may verify it.
      if (dapBp.isVerified) {
        line1ToBreakpoint[dapBp.getLine1()]?.let { breakpoint ->
          session.setBreakpointVerified(breakpoint)
        }
      }
    }
    // A platform breakpoint whose line the reply lacks, because the adapter returned a different
    // line or none at all, is marked invalid without a message.
    for ((line1, bp) in line1ToBreakpoint) {
      if (line1 !in dapLines) {
        session.setBreakpointInvalid(bp, null)
      }
    }
  }

  /**
   * After the frame-count check, requires that the previous top frame is in the project scope and
   * that the new top frame is outside it or cannot be mapped to a local file. Example: a two-frame
   * stack in a project file followed by a three-frame stack whose top file lies outside the
   * project returns true, and the caller then steps out.
   */
  private suspend fun isSteppedIntoLibraryCode(prevStack: Array<StackFrame>?, curStack: Array<StackFrame>): Boolean {
    // only a step that added exactly one frame is considered
    if (prevStack.isNullOrEmpty() || curStack.size != prevStack.size + 1) {
      return false
    }

    val projectScope: GlobalSearchScope = ProjectScope.getProjectScope(session.project)
    val prevFile = findVirtualFile(prevStack[0].source.path) ?: return false
    // Project scope checks run in read actions because they consult the project model.
    if (!readAction { projectScope.accept(prevFile) }) return false
    val currentFile = findVirtualFile(curStack[0].source.path) ?: return true
    return readAction { !projectScope.accept(currentFile) }
  }

  /**
   * Suspends until CMake reports that it is waiting, then opens a Unix domain socket, or a named
   * pipe on Windows.
   */
  private suspend fun getPipeStreams(pipePath: String): Pair<InputStream, OutputStream> {
    this.myCanConnectSemaphore.acquire() // just wait for the process to start listening

    if (!SystemInfo.isWindows) {
      return withContext(Dispatchers.IO) {
        val channel = SocketChannel.open(UnixDomainSocketAddress.of(pipePath))
        myCloseables += channel
        // On Java 17 the streams of a blocking socket channel share its blocking lock, so a read waiting for the adapter
        // would hold up every request; streams over plain channel views read and write apart.
        Pair<InputStream, OutputStream>(Channels.newInputStream(object : ReadableByteChannel by channel {}),
                                        Channels.newOutputStream(object : WritableByteChannel by channel {}))
      }
    }

    // On Windows, opening is retried every 10 ms until it succeeds or the session is stopped.
    // lastError limits the log to one warning per distinct error code.
    var lastError: Int? = null
    while (true) {
      if (session.isStopped) throw RuntimeException("Failed to open debugger pipe")

      // Opens the existing pipe for reading and writing, with no sharing and with overlapped I/O.
      val handle = Kernel32.INSTANCE.CreateFile(
        pipePath, WinNT.GENERIC_READ or WinNT.GENERIC_WRITE,
        0, null, WinNT.OPEN_EXISTING,
        WinNT.FILE_FLAG_OVERLAPPED, null
      )
      if (handle != WinBase.INVALID_HANDLE_VALUE) {
        // The handle is closed during stop cleanup.
        myCloseables += Closeable {
          Kernel32.INSTANCE.CloseHandle(handle)
        }
        val pipe = NamedPipe(handle, false)
        return Pair(CygwinPTYInputStream(pipe), CygwinPTYOutputStream(pipe))
      }

      val error = Kernel32.INSTANCE.GetLastError()
      if (lastError == null || lastError != error) {
        LOG.warn("Failed to create pipe for debugger, CreateFile($pipePath) error: 0x${Integer.toHexString(error)}")
      }
      lastError = error
      delay(10.milliseconds) // better luck next time
    }
  }

  /**
   * Wraps one stack trace reply. errorText, set by the stopped handler for exception stops, is
   * handed to the execution stack built on each getActiveExecutionStack call. A null stack means
   * there is no active execution stack.
   */
  class CMakeDapSuspendContext(val proc: CMakeDapDebugProcess, val stack: StackTraceResponse?) : XSuspendContext() {
    var errorText: String? = null

    override fun getActiveExecutionStack(): XExecutionStack? {
      return stack?.let { CMakeDapExecutionStack(proc, it, errorText) }
    }

    override fun toString(): String {
      val topFrame = stack?.stackFrames?.firstOrNull()
      return if (topFrame != null) {
        "${topFrame.source.path}:${topFrame.getLine1()}"
      }
      else {
        "no stack"
      }
    }
  }

  /**
   * Presents the adapter frames as one execution stack and caches only the top frame.
   */
  class CMakeDapExecutionStack(
    val proc: CMakeDapDebugProcess,
    val stack: StackTraceResponse,
    private val errorText: String? = null,
  ) :
    XExecutionStack(CMakeBundle.message("cmake.dbg.execution.stack.display.name")) {
    private var myTopFrame: CMakeDapStackFrame? = null

    /**
     * The top frame takes its function name from the second adapter frame, if there is one, and
     * carries errorText. It is cached, so repeated calls return the same object.
     */
    override fun getTopFrame(): XStackFrame? {
      myTopFrame?.let { return it }

      val frames = stack.stackFrames
      if (frames.isNullOrEmpty()) return null
      val funcName = frames.getOrNull(1)?.name
      val f = CMakeDapStackFrame(proc, frames[0], funcName, errorText)
      myTopFrame = f
      return f
    }

    override fun computeStackFrames(firstFrameIndex: Int, container: XExecutionStack.XStackFrameContainer) {
      val frames = ArrayList<XStackFrame>()
      val cmakeFrames = stack.stackFrames
      if (cmakeFrames != null) {
        addFrame(frames, getTopFrame())

        // Each lower frame i is named after frame i + 1, and the last frame gets no name. With
        // three adapter frames, frame 0 uses frames[1].name, frame 1 uses frames[2].name and frame
        // 2 has none.
        for (i in 1 until cmakeFrames.size) {
          val f = cmakeFrames[i]
          val funcName = cmakeFrames.getOrNull(i + 1)?.name
          addFrame(frames, CMakeDapStackFrame(proc, f, funcName))
        }
      }

      // All frames are delivered in one batch marked as the last.
      container.addStackFrames(frames, true)
    }

    /**
     * A null frame, which getTopFrame returns for an empty stack, is skipped. As NATIVE_FUNCTIONS
     * holds only project, a frame named project is followed by a CMakeNativeStackFrame.
     */
    private fun addFrame(frames: MutableList<XStackFrame>, frame: XStackFrame?) {
      if (frame != null) {
        frames += frame
        // add a synthetic native frame for native functions
        val funcName = (frame as? CMakeDapStackFrame)?.myFuncName ?: return
        if (funcName in NATIVE_FUNCTIONS) {
          frames += CMakeNativeStackFrame()
        }
      }
    }

    override fun toString(): String {
      val topFrame = stack.stackFrames?.firstOrNull()
      return if (topFrame != null) {
        "${topFrame.source.path}:${topFrame.getLine1()}"
      }
      else {
        "no frames"
      }
    }
  }

  /**
   * One adapter frame. It resolves its source through the process, evaluates with its frame id and
   * loads its variables through the send queue.
   */
  class CMakeDapStackFrame(
    val proc: CMakeDapDebugProcess,
    val dapFrame: StackFrame,
    funcName: String?,
    private val errorText: String? = null,
  ) : XStackFrame() {

    @NlsSafe
    val myFuncName = funcName.nullize(true)?.takeIf {
      !missingFuncNamePattern.matches(it)
    }

    @Volatile
    private var myMacroCallArgs: Ref<CMakeMacroCallArgs>? = null

    companion object {
      val missingFuncNamePattern = "^.* Line [0-9]+$".toRegex()
      /**
       * Maps adapter group names to the labels shown in the variables view. Any name found here is
       * presented as a top-level group.
       */
      private val topLevelGroupUiNames = hashMapOf(
        "CacheVariables" to "CMakeCache.txt",
        "Locals" to "Current Scope",
        "Targets" to "Targets",
        "Tests" to "Tests",
        "ENV" to "ENV",
      )
    }

    /**
     * Built from the path and function name rather than identity, so frames rebuilt after each
     * stop compare equal when they stand for the same place.
     */
    override fun getEqualityObject(): Any = "${dapFrame.source.path}${if (myFuncName != null) ":$myFuncName" else ""}"

    override fun customizePresentation(component: ColoredTextContainer) {
      sourcePosition?.let { position ->
        if (myFuncName != null) {
          val functionText = "$myFuncName "
          component.append(functionText, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        }
        val file = position.file
        val fileName = file.name

        // Many directories hold a file with this name, so the parent directory is prepended,
        // giving labels like src/CMakeLists.txt:12.
        if (fileName == "CMakeLists.txt") {
          file.parent?.let {
            component.append("${it.name}/", SimpleTextAttributes.REGULAR_ATTRIBUTES)
          }
        }
        component.append(fileName, SimpleTextAttributes.REGULAR_ATTRIBUTES)
        component.append(":${position.getLine1()}", SimpleTextAttributes.REGULAR_ATTRIBUTES)
        component.setIcon(AllIcons.Debugger.Frame)
      } ?: run {
        component.append(XDebuggerBundle.message("invalid.frame"), SimpleTextAttributes.ERROR_ATTRIBUTES)
      }
    }

    override fun getSourcePosition(): XSourcePosition? {
      return proc.findVirtualFile(dapFrame.source.path)?.let {
        // createPosition takes a 0-based line, hence getLine0 here while labels use getLine1.
        XDebuggerUtil.getInstance().createPosition(it, dapFrame.getLine0().value)
      }
    }

    override fun getEvaluator(): XDebuggerEvaluator {
      return CMakeDapEvaluator(proc, this)
    }

    override fun toString() = "${dapFrame.source.path}:${dapFrame.getLine1()}"

    /**
     * Runs inside a queued command. It lists the error entry first, then each scope's variables
     * except CurrentLine, Directories and macro-argument entries, then watch entries for the names
     * that myVarNamesProvider returns for this line. Children are added on the UI thread even
     * after an error, so a partial list may follow the error message.
     */
    override fun computeChildren(node: XCompositeNode) {
      proc.enqueue {
        val childrenList = XValueChildrenList()
        try {
          if (errorText != null) {
            childrenList.add(CMakeDapErrorXValue(errorText))
          }

          val server = proc.myServer
          val scopes = server.scopes(ScopesArguments().apply {
            frameId = dapFrame.id
          }).await()

          // Replaced by the reference of the Locals group when one is listed; that group is read a
          // second time below for the watch entries.
          var localVarsReference: Int? = 0
          val position = sourcePosition
          var macroArgs: CMakeMacroCallArgs? = null
          for (s in scopes.scopes) {
            val scopeVars: VariablesResponse = server.variables(VariablesArguments().apply {
              variablesReference = s.variablesReference
            }).await()

            // Macro arguments are looked up per scope, so macroArgs ends up holding the last
            // scope's result, and the Locals group gets the result from its own scope.
            val macroParamNames = proc.myVarNamesProvider.getMacroParamNames(position?.file, dapFrame.getLine0())
            macroArgs = fetchMacroCallArgs(macroParamNames, scopeVars)

            for (v in scopeVars.variables) {
              if (v.name == "CurrentLine") continue
              if (v.name == "Directories") continue
              if (v.isMacroArgs()) continue

              val topLevelGroupName = topLevelGroupUiNames[v.name]
              val uiName = topLevelGroupName ?: v.name

              val isLocals = v.name == "Locals"
              val isCMakeCaches = v.name == "CacheVariables"
              if (isLocals) {
                localVarsReference = v.variablesReference
              }
              childrenList.add(
                CMakeDapNamedValue(proc, v, isCMakeCaches = isCMakeCaches,
                                   isTopLevelGroup = (topLevelGroupName != null),
                                   customName = uiName, macroArgs = if (isLocals) macroArgs else null)
              )
            }
          }

          // only names found in the source code are shown as locals and macro arguments
          val vfile = position?.file
          val names = proc.myVarNamesProvider.getNames(vfile, dapFrame.getLine0())
          val ref = localVarsReference
          // No extra request is made when the provider returns no names.
          if (ref != null && !names.isEmpty()) {
            val locals = server.variables(VariablesArguments().apply {
              variablesReference = ref
            }).await()
            for (v in locals.variables) {
              // same macro argument names and local names possible, prefer macro arguments
              if (macroArgs?.isMacroArgument(v.name) == true) continue
              // names maps a variable name to its line, which becomes the entry's source position
              // for navigation and inline values.
              val line = names[v.name] ?: continue
              childrenList.add(CMakeDapNamedValue(proc, v, isWatch = true, file = vfile, line = line))
            }

            macroArgs?.let {
              for (v in it.variables) {
                val line = names[v.name] ?: continue
                childrenList.add(CMakeDapNamedValue(proc, v, isWatch = true, file = vfile, line = line))
              }
            }
          }
        }
        catch (e: Exception) {
          if (e is CancellationException) {
            throw e
          }

          LOG.warn(e)
          node.setErrorMessage(CMakeBundle.message("cmake.dbg.failed.to.compute.children"))
        }
        ApplicationManager.getApplication().invokeLater({
          node.addChildren(childrenList, true)
        }, ModalityState.nonModal())
      }
    }

    suspend fun getMacroCallArgs(position: XSourcePosition?): CMakeMacroCallArgs? {
      myMacroCallArgs?.let {
        return it.get()
      }

      val provider = proc.myVarNamesProvider
      val file = position?.file
      val line0 = position?.getLine0() ?: Line0(0)
      val macroParamNames = provider.getMacroParamNames(file, line0) ?: return null
      val server = proc.myServer
      val scopes = server.scopes(ScopesArguments().apply {
        frameId = dapFrame.id

      }).await()
      var result: CMakeMacroCallArgs? = null
      for (s in scopes.scopes) {
        val scopeVars: VariablesResponse = server.variables(VariablesArguments().apply {
          variablesReference = s.variablesReference
        }).await()
        result = fetchMacroCallArgs(macroParamNames, scopeVars)
        if (result != null) break
      }
      // cached without locking
      myMacroCallArgs = Ref(result)
      return result
    }

    /**
     * Fetches the children of the first variable flagged as macro arguments and pairs them with
     * the parameter names. Returns null when either input is null or no such variable exists.
     */
    private suspend fun fetchMacroCallArgs(macroParamNames: List<String>?, variables: VariablesResponse?): CMakeMacroCallArgs? {
      if (macroParamNames == null || variables == null) return null
      val first = variables.variables.firstOrNull { v -> v.isMacroArgs() } ?: return null
      val macroArgVars = proc.myServer.variables(VariablesArguments().apply { variablesReference = first.variablesReference }).await()
      return CMakeMacroCallArgs(macroParamNames, macroArgVars.variables)
    }
  }

  /**
   * Receives adapter events on the receiver thread. Handling of stopped is queued so it stays
   * ordered with the client's own requests; breakpoint changes are applied directly, and exited
   * starts the stop sequence.
   */
  class DAPClient(val proc: CMakeDapDebugProcess) : IDebugProtocolClient {
    override fun stopped(args: StoppedEventArguments?) {
      proc.enqueue {
        // The saved stack is consumed by whichever stop comes next, so it affects at most one
        // stop.
        val prevStack = proc.myStackBeforeStepIn.getAndSet(null)

        // startPausing already reported the position after its pause reply, so this later pause
        // event is dropped to avoid a second report.
        if (args?.reason == "pause" && proc.session.isSuspended) {
          return@enqueue
        }

        // A missing threadId falls back to 0.
        val tid = args?.threadId ?: 0
        val stacktrace = proc.myServer.stackTrace(StackTraceArguments().apply {
          threadId = tid
        }).await()
        val suspendContext = CMakeDapSuspendContext(proc, stacktrace)

        // A stop at the run-to target clears the target, resyncs to remove its temporary
        // breakpoint and falls through to a plain position report. Otherwise a matching line
        // breakpoint decides: if it is disabled or breakpointReached returns false, execution
        // resumes, and either way the event ends there. A breakpoint stop with no matching
        // platform breakpoint falls through to the plain report.
        if (args?.reason == "breakpoint") {
          val topFrame = stacktrace.stackFrames.firstOrNull()
          val topFrameFile = topFrame?.let { proc.findVirtualFile(it.source.path) }
          if (topFrame != null && topFrameFile != null) {
            val runToPos = proc.myRunToPosition
            if (runToPos != null && runToPos.getLine0() == topFrame.getLine0() && runToPos.file == topFrameFile) {
              proc.myRunToPosition = null
              proc.syncBreakpoints(topFrameFile)
            }
            else {
              getLineBreakpoint(topFrameFile, topFrame.getLine0())?.let {
                if (!it.isEnabled || !proc.session.breakpointReached(it, null, suspendContext)) {
                  proc.session.resume()
                }
                return@enqueue
              }
            }
          }
        }

        // The adapter's text becomes errorText. If the default error breakpoint exists, the same
        // enabled and breakpointReached rule chooses between resuming and suspending; otherwise
        // the stop is reported as a plain position.
        if (args?.reason == "exception") {
          suspendContext.errorText = extractErrorMessage(args.text)
          CMakeExceptionBreakpointType.findDefaultErrorBreakpoint(proc.session.project)?.let {
            if (!it.isEnabled || !proc.session.breakpointReached(it, null, suspendContext)) {
              proc.session.resume()
            }
            return@enqueue
          }
        }

        // a step that entered code outside the project is continued with a step out
        if (args?.reason == "step") {
          val stackFrames = stacktrace.stackFrames
          if (proc.isSteppedIntoLibraryCode(prevStack, stackFrames)) {
            proc.startStepOut(suspendContext)
            return@enqueue
          }
        }

        proc.session.positionReached(suspendContext)
      }
    }

    /**
     * Strips CMake's heading from message() errors. For "CMake Error at CMakeLists.txt:3
     * (message):\n  boom\n" the result is "boom". Single-line text or text with another heading is
     * returned unchanged, and null stays null.
     */
    private fun extractErrorMessage(text: String?): String? {
      if (text == null) return null

      val errorTextLines = text.lines()
      val line0 = errorTextLines.getOrNull(0)
      if (line0 != null && errorTextLines.size > 1) {
        if (line0.startsWith("CMake Error at ") && line0.endsWith(" (message):")) {
          return errorTextLines.drop(1).filter { l -> !l.isBlank() }.joinToString("\n") { l -> l.trim() }
        }
      }

      return text
    }

    /**
     * Counting down first lets stopAsync skip terminate and allow the longer disconnect timeout.
     */
    override fun exited(args: ExitedEventArguments?) {
      proc.myTargetExited.countDown()
      proc.stopAsync()
    }

    /**
     * Runs on the receiver thread without queueing. Only changed events for verified breakpoints
     * are acted on; other events are ignored.
     */
    override fun breakpoint(args: BreakpointEventArguments?) {
      if (args == null) {
        return
      }
      when (args.reason) {
        "changed" -> {
          if (args.breakpoint.isVerified) {
            getLineBreakpoint(proc.findVirtualFile(args.breakpoint.source.path), args.breakpoint.getLine0())?.let { breakpoint ->
              proc.session.setBreakpointVerified(breakpoint)
            }
          }
        }
      }
    }

    /**
     * Returns the first platform breakpoint of the file at that 0-based line, or null when the
     * file is unknown or has none there.
     */
    private fun getLineBreakpoint(vfile: VirtualFile?, line0: Line0): XLineBreakpoint<CMakeLineBreakpointProperties>? {
      if (vfile == null) return null
      return proc.myFileBreakpoints[vfile]?.firstOrNull { it.getLine0() == line0 }
    }
  }

  /**
   * With showValue false, as used for top-level groups, nothing is rendered and the separator
   * shrinks to a space, so only the name shows.
   */
  class CMakeDapValuePresentation(private val value: String?, private val showValue: Boolean = true) : XValuePresentation() {
    override fun getSeparator(): String {
      if (showValue) return super.getSeparator()
      return " "
    }

    override fun renderValue(renderer: XValuePresentation.XValueTextRenderer) {
      if (showValue && value != null) {
        renderer.renderStringValue(value)
      }
    }
  }

  /**
   * Shows the stop's error text as an unnamed entry without children, with the exception
   * breakpoint icon.
   */
  class CMakeDapErrorXValue(val errorText: String) : XNamedValue("") {
    override fun computePresentation(node: XValueNode, place: XValuePlace) {
      val icon = AllIcons.Debugger.Db_exception_breakpoint
      val presentation = object : XValuePresentation() {
        override fun renderValue(renderer: XValuePresentation.XValueTextRenderer) {
          renderer.renderError(errorText)
        }
      }
      node.setPresentation(icon, presentation, false)
    }
  }

  /**
   * One adapter variable or evaluation result; a dapVarReference above 0 means the adapter can
   * list its children. file and line are given for watch entries built from source names, which
   * enables navigation and inline values.
   */
  class CMakeDapNamedValue(
    val proc: CMakeDapDebugProcess,
    name: String,
    private val value: String?,
    val dapVarReference: Int,
    private val isWatch: Boolean = false,
    val isCMakeCaches: Boolean = false,
    private val isTopLevelGroup: Boolean = false,
    private val file: VirtualFile? = null,
    private val line: Line0? = null,
    val macroArgs: CMakeMacroCallArgs? = null,
    private val customEvaluationExpression: String? = null,
  ) : XNamedValue(name) {
    /**
     * Builds the value from a DAP Variable; customName, when given, replaces the variable's own
     * name in the tree.
     */
    constructor(
      proc: CMakeDapDebugProcess,
      dapVar: Variable,
      isWatch: Boolean = false,
      isCMakeCaches: Boolean = false,
      isTopLevelGroup: Boolean = false,
      file: VirtualFile? = null,
      line: Line0? = null,
      customName: String? = null,
      macroArgs: CMakeMacroCallArgs? = null,
    ) : this(proc, customName ?: dapVar.name, dapVar.value, dapVar.variablesReference, isWatch, isCMakeCaches,
             isTopLevelGroup, file, line, macroArgs)

    override fun getEvaluationExpression(): String = name

    override fun canNavigateToSource() = line != null && file != null

    override fun computeSourcePosition(navigatable: XNavigatable) {
      navigatable.setSourcePosition(if (file != null && line != null) {
        val position = XDebuggerUtil.getInstance().createPosition(file, line.value)
        position
      }
                                    else null)
    }

    /**
     * Inline data is offered only when there is a position to attach it to, and the callback
     * receives that position.
     */
    override fun computeInlineDebuggerData(callback: XInlineDebuggerDataCallback): ThreeState {
      if (file != null && line != null) {
        computeSourcePosition { callback.computed(it) }
        return ThreeState.YES
      }
      return ThreeState.NO
    }

    override fun computePresentation(node: XValueNode, place: XValuePlace) {
      // A reference of 0 means the adapter has no children for this value, so the node cannot be
      // expanded.
      val canHaveChildren = dapVarReference > 0
      val icon = if (isWatch) AllIcons.Debugger.Watch else if (isTopLevelGroup) null else AllIcons.Debugger.Value
      node.setPresentation(icon, CMakeDapValuePresentation(value, !isTopLevelGroup), canHaveChildren)
    }

    /**
     * Children inherit only isCMakeCaches. Variables that are macro arguments are skipped here and
     * the macro argument variables are appended at the end, so inside the Current Scope group each
     * appears once, with the macro's values.
     */
    override fun computeChildren(node: XCompositeNode) {
      proc.enqueue {
        val childrenList = XValueChildrenList()
        try {
          val response = proc.myServer.variables(VariablesArguments().apply {
            variablesReference = dapVarReference
          }).await()
          for (v in response.variables) {
            // macro arguments are listed separately
            if (macroArgs?.isMacroArgument(v.name) == true) continue
            childrenList.add(CMakeDapNamedValue(proc, v, isCMakeCaches = isCMakeCaches))
          }
          macroArgs?.let {
            for (v in it.variables) {
              childrenList.add(CMakeDapNamedValue(proc, v))
            }
          }
        }
        catch (e: Exception) {
          if (e is CancellationException) {
            throw e
          }

          LOG.warn(e)
          node.setErrorMessage(CMakeBundle.message("cmake.dbg.failed.to.compute.children"))
        }
        ApplicationManager.getApplication().invokeLater({
          node.addChildren(childrenList, true)
        }, ModalityState.nonModal())
      }
    }
  }

  /**
   * Evaluates through the queue in this frame. The result becomes a watch value named by the
   * expression, expandable when the reply carries a variables reference; a failure reports the
   * exception message, or the class name when there is no message.
   */
  class CMakeDapEvaluator(val proc: CMakeDapDebugProcess, val frame: CMakeDapStackFrame) : XDebuggerEvaluator() {
    override fun evaluate(expression: String, callback: XDebuggerEvaluator.XEvaluationCallback, expressionPosition: XSourcePosition?) {
      proc.enqueue {
        try {
          val response = proc.myServer.evaluate(EvaluateArguments().apply {
            this.expression = expression
            frameId = frame.dapFrame.id
          }).await()
          callback.evaluated(CMakeDapNamedValue(proc, expression, response.result, response.variablesReference, isWatch = true))
        }
        catch (e: Exception) {
          if (e is CancellationException) {
            throw e
          }
          callback.errorOccurred(e.message ?: e.javaClass.simpleName)
        }
      }
    }
  }

  /**
   * Formats the bundle message with the exception's message, or with its class name when there is
   * no message.
   */
  private fun showErrorNotification(messageKey: String, e: Exception) {
    val message = e.message ?: e.javaClass.simpleName
    val msg = CMakeBundle.message(messageKey, message)
    showErrorNotification(msg)
  }

  /**
   * Posts an error notification in the debugger's notification group for the session's project.
   */
  internal fun showErrorNotification(@NlsSafe message: String) {
    XDebuggerManagerImpl.getNotificationGroup()
      .createNotification(message, NotificationType.ERROR)
      .notify(session.project)
  }
}
