/*
 * Runs an external tool as a build step and turns its outcome into a build result and a task
 * runner result. run checks the configuration, derives an execution id, subscribes to the
 * execution topic for a process that never starts, and attaches a process listener that reports on
 * termination. It then publishes beforeStarted and launches the tool on the EDT through
 * executeWithCustomConsole. Every later outcome goes through reportExecutionResult, which
 * disconnects the bus connection, publishes afterFinished and settles the promise that run
 * returned pending.
 */
package com.jetbrains.cidr.cpp.execution.external.build.runners

import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionListener
import com.intellij.execution.ExecutionManager
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import com.intellij.execution.util.ExecutionErrorDialog
import com.intellij.ide.nls.NlsMessages
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.task.ProjectTaskContext
import com.intellij.task.ProjectTaskRunner
import com.intellij.task.TaskRunnerResults
import com.intellij.tools.Tool
import com.intellij.tools.ToolsBundle
import com.intellij.util.messages.MessageBusConnection
import com.jetbrains.cidr.CidrRunnerBundle
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.CPPLog
import com.jetbrains.cidr.cpp.CPPLog.LOG
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalConfiguration
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalToolConfiguration
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalToolRunProfile
import com.jetbrains.cidr.execution.build.CidrBuildEvent
import com.jetbrains.cidr.execution.build.CidrBuildListener
import com.jetbrains.cidr.execution.build.CidrBuildResult
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises

class CLionExternalToolConfigurationRunner : CLionAbstractExternalConfigurationRunner() {
  override val type: CLionExternalConfiguration.Type = CLionExternalConfiguration.Type.Tool

  override suspend fun run(
    project: Project,
    configuration: CLionExternalConfiguration,
    sessionId: Any,
    buildEvent: CidrBuildEvent,
    context: ProjectTaskContext
  ): Promise<ProjectTaskRunner.Result> {
    LOG.assertTrue(configuration.type == type && configuration is CLionExternalToolConfiguration)
    if (LOG.isDebugEnabled) {
      LOG.debug("Running external tool configuration: ${configuration.name}")
    }

    val tool = (configuration as CLionExternalToolConfiguration).tool
    // Without a resolvable tool the run ends as ABORTED before anything is published or
    // subscribed.
    if (tool == null) {
      val text = ToolsBundle.message("tools.unknown.external.tool")
      showBuildNotification(project, MessageType.ERROR, text)
      LOG.debug("External tool configuration - unknown external tool")
      return Promises.resolvedPromise(TaskRunnerResults.ABORTED)
    }
    val promise: AsyncPromise<ProjectTaskRunner.Result> = AsyncPromise()

    // Only a CLionExternalProjectTaskContext carries the data context the tool needs, so any other
    // context aborts the run.
    val dataContext: DataContext? = (context as? CLionExternalProjectTaskContext)?.data;
    if (dataContext == null) {
      LOG.error("External tool configuration ${configuration.name} - data context not found")
      return Promises.resolvedPromise(TaskRunnerResults.ABORTED)
    }
    // The id ties this run to its ExecutionEnvironment: a UUID contributes its low 64 bits, a Long
    // is used as is, and any other session id gets the low bits of a fresh random UUID.
    val executionId: Long = when (sessionId) {
      is UUID -> sessionId.leastSignificantBits
      is Long -> sessionId
      else -> UUID.randomUUID().leastSignificantBits
    }
    val started = System.currentTimeMillis()

    val connection = project.messageBus.connect()
    connection.subscribe(ExecutionManager.EXECUTION_TOPIC, object : ExecutionListener {
      override fun processNotStarted(executorId: String, env: ExecutionEnvironment) {
        // An environment whose id is 0 is never matched. With notify set to false, this path
        // publishes the result and sets ABORTED without showing a balloon.
        if (env.executionId != 0L && env.executionId == executionId) {
          reportExecutionResult(project, configuration, buildEvent, false, true, started, promise, connection, false)
        }
      }
    })

    val processListener = object : ProcessListener {
      override fun processTerminated(event: ProcessEvent) {
        // Exit code 0 gives SUCCESS; any other code gives FAILURE.
        val success = event.exitCode == 0
        reportExecutionResult(project, configuration, buildEvent, success, false, started, promise, connection)
      }
    }

    // Listeners see beforeStarted before the tool is launched, so it always precedes the
    // afterFinished sent by reportExecutionResult.
    project.messageBus.syncPublisher(CidrBuildListener.TOPIC).beforeStarted(buildEvent)

    try {
      val toolExecutionInitiated = withContext(Dispatchers.EDT) {
                                      tool.executeWithCustomConsole(
                                        null,
                                        dataContext,
                                        executionId,
                                        processListener
                                      )
                                     }
      // if tool didn't started, report that
      if (!toolExecutionInitiated) {
        // A false return means nothing was handed to a runner, so no callback will settle the
        // promise; the run is reported as canceled, giving ABORTED plus an error notification.
        reportExecutionResult(project, configuration, buildEvent, false, true, started, promise, connection)
      }

    }
    catch (e: Exception) {
      // The subscription is dropped here because the pending promise is abandoned in favour of an
      // already resolved ABORTED one.
      connection.disconnect()
      LOG.error(e)
      return Promises.resolvedPromise(TaskRunnerResults.ABORTED)
    }
    catch (e: Throwable) {
      // Non-Exception throwables are rethrown after the same cleanup, so the caller still sees
      // them.
      connection.disconnect()
      LOG.error(e)
      throw e
    }

    return promise
  }

  private fun reportExecutionResult(
    project: Project,
    configuration: CLionExternalConfiguration,
    buildEvent: CidrBuildEvent,
    success: Boolean,
    canceled: Boolean,
    started: Long,
    promise: AsyncPromise<ProjectTaskRunner.Result>,
    connection: MessageBusConnection,
    notify: Boolean = true
  ) {
    // Disconnecting first stops further processNotStarted callbacks from reporting this run again.
    connection.disconnect()
    val duration = System.currentTimeMillis() - started
    // For example, a successful run lasting 1500 ms uses "build.finished.duration" with the
    // formatted duration, while a duration of 0 ms falls back to "build.finished".
    val message = if (!canceled) {
      if (duration > 0) {
        val durationText = NlsMessages.formatDuration(duration)
        CidrRunnerBundle.message(if (success) "build.finished.duration" else "build.failed.duration", configuration.name, durationText)
      }
      else {
        CidrRunnerBundle.message(if (success) "build.finished" else "build.failed", configuration.name)
      }
    }
    else {
      CLionExecutionBundle.message("external.tool.cannot.execute", configuration.name, configuration.name)
    }

    // The error count is 1 only for a failure that was not canceled; the warning count is always
    // 0.
    project.messageBus.syncPublisher(CidrBuildListener.TOPIC).afterFinished(buildEvent,
                                                                           CidrBuildResult(success, canceled, started, duration,
                                                                                           if (!success && !canceled) 1 else 0,
                                                                                           0, message))
    // The canceled flag is checked before success, so a canceled run is always ABORTED.
    if (canceled) {
      promise.setResult(TaskRunnerResults.ABORTED)
    }
    else if (success) {
      promise.setResult(TaskRunnerResults.SUCCESS)
    }
    else {
      promise.setResult(TaskRunnerResults.FAILURE)
    }
    LOG.debug(message)

    if (notify) {
      // The balloon is posted through invokeLater because this method can run on a process
      // listener callback rather than the EDT.
      ApplicationManager.getApplication().invokeLater {
        val messageType = if (success) MessageType.INFO else MessageType.ERROR
        showBuildNotification(project, messageType, message, "Run")
      }
    }
  }
}

/**
 * Starts the tool and returns true only when execution was handed to a runner. Tools without a
 * console are delegated to executeIfPossible; console tools get a custom run environment whose
 * process handler carries the listener and whose execution id matches the caller's.
 */
internal suspend fun Tool.executeWithCustomConsole(
  event: AnActionEvent?,
  dataContext: DataContext,
  executionId: Long,
  processListener: ProcessListener?
): Boolean {
  if (!isUseConsole) return executeIfPossible(event, dataContext, executionId, processListener)

  // Without a project in the data context, the tool cannot be run and false is returned.
  val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return false
  // Open documents are saved first so that the tool reads current file contents from disk.
  writeIntentReadAction { FileDocumentManager.getInstance().saveAllDocuments() }
  try {
    val runExecutorInstance = DefaultRunExecutor.getRunExecutorInstance()
    val environment = ExecutionEnvironmentBuilder
      .create(project, runExecutorInstance, CLionExternalToolRunProfile(this, dataContext))
      .build { descriptor ->
        val processHandler = descriptor.processHandler
        if (processHandler != null && processListener != null) {
          // The listener must be attached before the handler's start is notified; otherwise it
          // would miss the start event.
          CPPLog.LOG.assertTrue(!processHandler.isStartNotified, "ProcessHandler is already startNotified, the listener won't be correctly notified")
          processHandler.addProcessListener(processListener)
        }
      }
    // A null state means the profile produced nothing to run, so the tool is reported as not
    // started.
    if (environment.state == null) {
      return false
    }
    // Setting this id lets the ExecutionListener in run match a processNotStarted event to this
    // launch.
    environment.executionId = executionId
    environment.runner.execute(environment)
    return true
  }
  catch (ee: ExecutionException) {
    // A start failure is shown in an error dialog, and the method falls through to return false.
    ExecutionErrorDialog.show(ee, ToolsBundle.message("tools.process.start.error"), project)
  }
  return false
}
