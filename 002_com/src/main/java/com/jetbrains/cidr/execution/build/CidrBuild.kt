package com.jetbrains.cidr.execution.build

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.ExecutionResult
import com.jetbrains.cidr.execution.TraceableExecutionResult
import com.jetbrains.cidr.system.HostMachine
import kotlinx.coroutines.CompletableDeferred
import java.io.File

/**
 * Builds that run one process (a compiler on a file): their context, the events around them on [CidrBuildListener.TOPIC],
 * and the notifications that tell how they ended.
 */
object CidrBuild {
  /**
   * One build: what it builds and does, its id, the process that does it, and how it ended.
   */
  class BuildContext(
    val project: Project,
    val buildConfiguration: CidrBuildConfiguration,
    val taskType: CidrBuildTaskType,
    val taskName: String,
    val progressTitle: String,
  ) : UserDataHolderBase() {
    val id: CidrBuildId = CidrBuildId.create()
    lateinit var processHandler: ProcessHandler
    internal val result = TraceableExecutionResult<CidrBuildResult>()
    internal val finished = CompletableDeferred<Unit>()
    private var stopped = false

    val isRunning: Boolean
      get() = ::processHandler.isInitialized && processHandler.isStartNotified && !processHandler.isProcessTerminated

    /** Stops the build's process. */
    fun stop() {
      stopped = true
      if (::processHandler.isInitialized) processHandler.destroyProcess()
    }

    /** Ends the build with an error before or instead of its process. */
    fun error(e: Throwable) {
      result.setException(e)
      finished.complete(Unit)
    }

    internal val isStopped: Boolean get() = stopped
  }

  /** Stops a build when the content that shows it is closed. */
  class BuildContentRemoveListener(
    private val project: Project,
    private val contentManager: ContentManager,
    private val content: Content,
    private val context: BuildContext,
  ) : ContentManagerListener {
    override fun contentRemoved(event: ContentManagerEvent) {
      if (event.content !== content) return
      if (context.isRunning) context.stop()
      contentManager.removeContentManagerListener(this)
    }
  }

  /** Tells the user how a build ended, in a notification of the tool window's group. */
  @JvmStatic
  fun showBuildNotification(project: Project, toolWindowId: String, messageType: MessageType, message: String) {
    val type = when (messageType) {
      MessageType.ERROR -> NotificationType.ERROR
      MessageType.WARNING -> NotificationType.WARNING
      else -> NotificationType.INFORMATION
    }
    Notification(toolWindowId, "", message, type).notify(project)
  }

  /**
   * Starts the build's process and waits for its end: [CidrBuildListener.beforeStarted] first, then
   * [CidrBuildListener.afterFinished] with a result that counts the lines the process printed to its error stream
   * that say "error" or "warning".
   */
  suspend fun startProcess(project: Project, context: BuildContext, files: List<File>) {
    val event = CidrBuildEvent(context.buildConfiguration, context.taskType, context.id)
    val started = System.currentTimeMillis()
    var errors = 0
    var warnings = 0
    val terminated = CompletableDeferred<Int>()
    context.processHandler.addProcessListener(object : ProcessListener {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        if (outputType != ProcessOutputTypes.STDERR) return
        event.text.lineSequence().forEach {
          if (it.contains("error", ignoreCase = true)) errors++
          else if (it.contains("warning", ignoreCase = true)) warnings++
        }
      }

      override fun processTerminated(event: ProcessEvent) {
        terminated.complete(event.exitCode)
      }
    })
    project.messageBus.syncPublisher(CidrBuildListener.TOPIC).beforeStarted(event)
    if (!context.processHandler.isStartNotified) context.processHandler.startNotify()
    val exitCode = terminated.await()
    val succeeded = exitCode == 0
    val cancelled = context.isStopped
    val result = CidrBuildResult(succeeded, cancelled, started, System.currentTimeMillis() - started,
                                 if (succeeded || cancelled) errors else maxOf(errors, 1), warnings,
                                 "${context.taskName} ${if (succeeded) "finished" else if (cancelled) "cancelled" else "failed"}")
    context.result.set(result)
    project.messageBus.syncPublisher(CidrBuildListener.TOPIC).afterFinished(event, result)
    context.finished.complete(Unit)
  }
}

/**
 * Runs a build: the body makes, shows and starts its process (through [CidrBuild.startProcess]); the result is what the
 * build ended with, or null when the body did not start one.
 */
suspend fun execute(
  project: Project,
  context: CidrBuild.BuildContext,
  hostMachine: HostMachine,
  body: suspend () -> Unit,
): ExecutionResult<CidrBuildResult>? {
  body()
  if (!context.finished.isCompleted) return null
  return context.result
}
