package com.jetbrains.cidr.cpp.execution.external.build.runners

import com.intellij.execution.ExecutionException
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import com.intellij.execution.util.ExecutionErrorDialog
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.tools.Tool
import com.intellij.tools.ToolsBundle
import com.jetbrains.cidr.cpp.CPPLog
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalToolRunProfile

/**
 * Runs the tool in a run-configuration console when it uses one; returns true only once the runner
 * was started.
 */
internal suspend fun Tool.executeWithCustomConsole(
  event: AnActionEvent,
  dataContext: DataContext,
  executionId: Long,
  processListener: ProcessListener?
): Boolean {
  // Tools without a console skip the execution environment and run directly.
  if (!isUseConsole) return executeIfPossible(event, dataContext, executionId, processListener)

  val project = CommonDataKeys.PROJECT.getData(dataContext) ?: return false
  // Unsaved editor changes are written to disk first so the tool sees current file contents.
  writeIntentReadAction { FileDocumentManager.getInstance().saveAllDocuments() }
  try {
    val runExecutorInstance = DefaultRunExecutor.getRunExecutorInstance()
    val environment = ExecutionEnvironmentBuilder
      .create(project, runExecutorInstance, CLionExternalToolRunProfile(this, dataContext))
      .build { descriptor ->
        val processHandler = descriptor.processHandler
        if (processHandler != null && processListener != null) {
          // A listener added after start notification would miss the start event, so this must run
          // before the handler starts.
          CPPLog.LOG.assertTrue(!processHandler.isStartNotified, "ProcessHandler is already startNotified, the listener won't be correctly notified")
          processHandler.addProcessListener(processListener)
        }
      }
    // A null state means there is nothing to run; report failure without starting.
    if (environment.state == null) {
      return false
    }
    // Set before execute so the run is tied to the caller's execution id.
    environment.executionId = executionId
    environment.runner.execute(environment)
    return true
  }
  catch (ee: ExecutionException) {
    // Start failures are shown to the user and reported as false rather than thrown.
    ExecutionErrorDialog.show(ee, ToolsBundle.message("tools.process.start.error"), project)
  }
  return false
}
