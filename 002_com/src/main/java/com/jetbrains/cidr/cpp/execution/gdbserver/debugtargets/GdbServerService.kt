/*
 * Runs and tracks one debug server process per debug target for a project, keyed by the target's
 * unique ID in runningProcesses. start expands the target's command line, builds the console
 * layout on the EDT, creates the process on an IO thread, then hands everything to
 * GdbServerServiceProcessStarter back on the EDT. Each entry's status comes from its exit state
 * and a warm-up deadline. Debug-target and debug-profile change events dispose servers whose
 * parameters no longer match and reset the services view tree.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.cidr.debugger.profiles.CidrDebugProfileListener
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.services.ServiceEventListener
import com.intellij.execution.services.ServiceViewManager
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.ide.ActivityTracker
import com.intellij.ide.trustedProjects.TrustedProjects
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.LoadingDecorator
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.terminal.JBTerminalWidget
import com.intellij.ui.components.JBPanel
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.io.BaseOutputReader
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import javax.swing.JComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Service(Service.Level.PROJECT)
class GdbServerService(
  internal val project: Project,
  val coroutineScope: CoroutineScope,
) : Disposable {
  /**
   * Publisher used to tell the services view that one target changed or that the whole tree must
   * be rebuilt.
   */
  private val serviceNotifier = project.messageBus
    .syncPublisher<ServiceEventListener>(ServiceEventListener.TOPIC)

  enum class GdbServerStatus {
    STOPPED,
    STARTING,
    RUNNING,
    FAILED
  }

  /**
   * Holds a live server's handler, a warm-up deadline in epoch milliseconds and the UI component
   * shown for it; disposing kills the process only if it has not already ended.
   */
  internal class ProcessData(
    val processHandler: GdbServerProcessHandler,
    var warmUpTimeout: Long,
    val component: JComponent
  ) : Disposable {
    override fun dispose() {
      if (!processHandler.isProcessTerminated) {
        processHandler.killProcess()
      }
    }

    /**
     * Checks run in order: exited with code 0 gives STOPPED, any other exit (nonzero or null code)
     * gives FAILED, and a live process is STARTING until the deadline passes. For example, with
     * warmUpTimeout set to now plus 3000, a live server reports STARTING for three seconds and
     * RUNNING afterwards.
     */
    fun getStatus(): GdbServerStatus {
      if (processHandler.isProcessTerminated && processHandler.exitCode != null && processHandler.exitCode == 0) {
        return GdbServerStatus.STOPPED
      }
      if (processHandler.isProcessTerminated) {
        return GdbServerStatus.FAILED
      }
      if (System.currentTimeMillis() < warmUpTimeout) {
        return GdbServerStatus.STARTING
      }
      return GdbServerStatus.RUNNING
    }
  }

  /**
   * Concurrent because it is read and changed from the EDT, IO coroutines and message bus
   * callbacks; keys are the targets' uniqueID values.
   */
  internal val runningProcesses: MutableMap<Any, ProcessData> = ConcurrentHashMap()

  init {
    // Connecting with this as parent ends both subscriptions when the service is disposed.
    project.messageBus.connect(this)
      .subscribe(DebugTargetService.changesTopic, object : DebugTargetService.DebugTargetsChangeTopic {
        override fun debugServersChanged(restartRequired: Boolean) {
          // Edits that do not need a restart leave running servers untouched.
          if (restartRequired) {
            stopRunningServices()
          }
        }
      })
    project.messageBus.connect(this)
      .subscribe(CidrDebugProfileListener.TOPIC, object : CidrDebugProfileListener {
        override fun debugProfilesChanged() {
          stopRunningServices()
        }
      })
  }

  /**
   * Per-server disposables and bus connections are registered with this service as parent, so
   * Disposer releases them with it.
   */
  override fun dispose() {
  }

  /**
   * The constructor spawns the OS process through createProcess, so a launch failure surfaces as
   * ExecutionException from construction.
   */
  inner class GdbServerProcessHandler(
    gdbServerCommandLine: GeneralCommandLine,
    private val consoleView: ConsoleView,
    private val terminalWidget: JBTerminalWidget?,
    internal val debugTargetParameters: DebugTargetParameters
  ) : KillableProcessHandler(
    gdbServerCommandLine.createProcess(),
    gdbServerCommandLine.commandLineString,
    gdbServerCommandLine.charset
  ) {
    override fun isSilentlyDestroyOnClose(): Boolean = true
    override fun readerOptions(): BaseOutputReader.Options = BaseOutputReader.Options.BLOCKING
    /**
     * The first call asks the process to end; a call made while it is already terminating kills it
     * forcibly.
     */
    fun stopProcess() {
      if (isProcessTerminating)
        killProcess()
      else
        destroyProcess()
    }

    /**
     * The finally block makes sure the exit report is written even if the base handling throws.
     */
    override fun onOSProcessTerminated(exitCode: Int) {
      try {
        ActivityTracker.getInstance().inc()
        super.onOSProcessTerminated(exitCode)
      }
      finally {
        // Exit code 0 prints as system output with no notification; any other code prints as error
        // output and also raises a balloon.
        val terminatedMessage = debugTargetParameters.getProcessTerminatedMessage(exitCode)
        val hint = debugTargetParameters.getProcessTerminatedHint(exitCode)
        if (exitCode != 0)
          showErrorNotification(terminatedMessage)
        val messageColor: ConsoleViewContentType = if (exitCode == 0)
          ConsoleViewContentType.SYSTEM_OUTPUT
        else
          ConsoleViewContentType.ERROR_OUTPUT
        consoleView.print("\n${terminatedMessage}\n", messageColor)
        hint?.let { consoleView.print("$it\n", messageColor) }

        // The terminal is optional; the message and hint are written on fresh lines so they do not
        // join the server's last output.
        val terminal = terminalWidget?.terminal
        if (terminal != null) {
          terminal.nextLine()
          terminal.writeUnwrappedString(terminatedMessage)
          if (hint != null) {
            terminal.nextLine()
            terminal.writeUnwrappedString(hint)
          }
          terminal.nextLine()
        }
      }
    }

    /**
     * The action expires once clicked and selects this target in the services view.
     */
    private fun showErrorNotification(message: @NlsContexts.NotificationContent String) {
      val group = NotificationGroupManager.getInstance().getNotificationGroup("Debug Server messages")
      val notification = group.createNotification(message, NotificationType.ERROR)
      notification.addAction(NotificationAction.createSimpleExpiring(
        CLionExecutionBundle.message("debug.server.terminated.message.link")
      ) {
        ServiceViewManager.getInstance(project).select(debugTargetParameters,
                                                       DebugTargetServiceViewContributor::class.java, true, true)
      })
      notification.notify(project)
    }
  }

  internal fun notifyServicesTree(debugTargetParameters: DebugTargetParameters) {
    serviceNotifier.handle(ServiceEventListener.ServiceEvent.createEvent(
      ServiceEventListener.EventType.SERVICE_CHANGED,
      debugTargetParameters,
      DebugTargetServiceViewContributor::class.java))
  }

  /**
   * Falls back to an empty panel when the target has no entry.
   */
  fun component(debugTargetParameters: DebugTargetParameters): JComponent =
    runningProcesses[debugTargetParameters.uniqueID]?.component ?: JBPanel<Nothing>()

  fun stop(debugTargetUniqueId: Any) {
    val processData = runningProcesses[debugTargetUniqueId]
    // The entry is looked up now, so the closure works on what was stored at call time, which may
    // be null.
    coroutineScope.launch(Dispatchers.IO, block = GdbServerServiceStopClosure(processData))
  }

  /**
   * Returns null when the target has no entry.
   */
  fun getGdbServerStatus(uniqueId: Any) = runningProcesses[uniqueId]?.getStatus()

  fun isRunning(debugTargetParameters: DebugTargetParameters): Boolean {
    // A null status, meaning no entry, counts as not running.
    return listOf(GdbServerStatus.STARTING, GdbServerStatus.RUNNING)
      .contains(getGdbServerStatus(debugTargetParameters.uniqueID))
  }

  fun isTerminating(uniqueId: Any): Boolean =
    runningProcesses[uniqueId]?.processHandler?.isProcessTerminating ?: false

  // Stops the servers whose parameters were changed or removed
  private fun stopRunningServices() {
    // Current parameters keyed by unique ID; a target that was removed looks up as null.
    val existingParametersMap = project.getDebugTargetParameters().associateBy { it.uniqueID }
    // A server is stopped when its running parameters are not isSameAs the current ones, which
    // also covers removed targets. It is removed from the map before disposal, and return@forEach
    // skips IDs that are already gone.
    runningProcesses.entries
      .map { it.value.processHandler.debugTargetParameters to existingParametersMap[it.key] }
      .mapNotNull { (running, existing) -> if (!running.isSameAs(existing)) running.uniqueID else null }
      .forEach { uniqueId -> Disposer.dispose(runningProcesses.remove(uniqueId) ?: return@forEach) }
    // The reset event is sent even when nothing was stopped.
    serviceNotifier.handle(ServiceEventListener.ServiceEvent
                             .createResetEvent(DebugTargetServiceViewContributor::class.java))
  }

  fun launch(debugTargetParameters: DebugTargetParameters) {
    coroutineScope.launch {
      start(debugTargetParameters)
    }
  }

  suspend fun start(debugTargetParameters: DebugTargetParameters) {
    // Returning here stops a second start from spawning a duplicate server for the same target.
    if (isRunning(debugTargetParameters))
      return
    // In an untrusted project no process is started; the attempt is only logged.
    if (!TrustedProjects.isProjectTrusted(project)) {
      Logger.getInstance(GdbServerService::class.java).info("Cannot start gdbserver in an untrusted project")
      return
    }
    val gdbServerCommandLine = RunParametersHelper(
      project, debugTargetParameters.buildGdbServerRunParameters(project)
    ).expandedCommandLine()
    val fusData = DebugTargetsCounterUsagesCollector.startDebugTarget(project, debugTargetParameters, gdbServerCommandLine)

    // Child of the service, so it is released at the latest when the service is disposed.
    val disposable = Disposer.newDisposable(this, "GdbServer ${debugTargetParameters.uniqueID}")
    // Holders filled by the layout creator on the EDT and read by the later IO and EDT steps.
    val consoleView = AtomicReference<ConsoleView?>()
    val terminalWidget = AtomicReference<JBTerminalWidget?>()
    val id = debugTargetParameters.uniqueID
    val layoutUi = AtomicReference<RunnerLayoutUi?>()
    val loadingDecorator = AtomicReference<LoadingDecorator?>()
    withContext(Dispatchers.EDT, GdbServerServiceLayoutCreator(
      consoleView, this, disposable, terminalWidget,
      debugTargetParameters, layoutUi, loadingDecorator
    ))
    // consoleView.get()!! relies on the layout step above having set the console. On
    // ExecutionException the target is marked broken with the error text and start returns.
    val processHandler = withContext(Dispatchers.IO) {
      try {
        GdbServerProcessHandler(
          gdbServerCommandLine,
          consoleView.get()!!,
          terminalWidget.get(),
          debugTargetParameters
        )
      }
      catch (e: ExecutionException) {
        val localizedMessage = e.localizedMessage ?: CLionExecutionBundle.message("debug.targets.unknown.error")
        BrokenDebugTargetService.getInstanceAsync(project).markBroken(debugTargetParameters.uniqueID, localizedMessage)
        null
      }
    } ?: return
    // A successful spawn clears any earlier broken mark for this target.
    BrokenDebugTargetService.getInstanceAsync(project).markFixed(debugTargetParameters.uniqueID)
    withContext(Dispatchers.EDT, GdbServerServiceProcessStarter(
      consoleView, processHandler, debugTargetParameters,
      layoutUi, this, id, terminalWidget,
      loadingDecorator, fusData, disposable
    ))
  }

  @RequiresEdt
  fun restart(debugTargetParameters: DebugTargetParameters) {
    // A target that is not starting or running is simply launched.
    if (!isRunning(debugTargetParameters)) {
      launch(debugTargetParameters)
      return
    }
    val processData = runningProcesses[debugTargetParameters.uniqueID]
    coroutineScope.launch { restartGdbServer(processData, debugTargetParameters) }
  }

  fun markDownloaded(symbolFile: File) {
    coroutineScope.launch(Dispatchers.IO) { markDownloadedSymbol(symbolFile) }
  }

  /**
   * Does nothing if the target has no entry, and throws if its process is already ending.
   * Otherwise the callback listener is removed when the given disposable is disposed.
   */
  @Throws(ExecutionException::class)
  fun addTerminatedListener(
    uniqueId: Any,
    disposable: Disposable,
    callback: Runnable
  ) {
    val processData = runningProcesses[uniqueId] ?: return
    val gdbServerProcessHandler = processData.processHandler
    if (gdbServerProcessHandler.isProcessTerminating
        || gdbServerProcessHandler.isProcessTerminated)
    {
      throw ExecutionException(CLionExecutionBundle.message("gdb.server.terminated.unexpectedly"))
    }
    gdbServerProcessHandler.addProcessListener(CallbackProcessListener(callback), disposable)
  }
}
