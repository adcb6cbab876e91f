/*
 * Runs database script run configurations under the Run executor, but not on the free tier.
 * Execution saves all documents, executes the profile state and returns its descriptor through an
 * already resolved promise. Text-script states get a hidden descriptor, and other states get
 * normal run content.
 */
package com.intellij.database.console.runConfiguration

import com.intellij.database.util.DbeTierUtilCore
import com.intellij.execution.ExecutionManager
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.runners.showRunContent
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.wm.ToolWindowId
import org.jetbrains.concurrency.resolvedPromise

import javax.swing.JPanel

class DatabaseScriptRunner : ProgramRunner<RunnerSettings> {
  override fun getRunnerId(): String = "databaseScriptRunRunner"

  /**
   * All three conditions must hold; any other executor, another profile type or the free tier
   * leaves the configuration to other runners.
   */
  override fun canRun(executorId: String, profile: RunProfile): Boolean =
    !DbeTierUtilCore.isFreeTier() && ToolWindowId.RUN == executorId && profile is DatabaseScriptRunConfiguration

  override fun execute(environment: ExecutionEnvironment) {
    // Without a state there is nothing to run, so execution stops silently.
    val state = environment.state ?: return
    val project = environment.project
    ExecutionManager.getInstance(project).startRunProfile(environment) {
      // Saving first makes the files on disk match what the editors show before the state runs.
      FileDocumentManager.getInstance().saveAllDocuments()
      val descriptor = state.execute(environment.executor, this)?.let { executionResult ->
        if (state is DatabaseScriptTextRunProfileState) {
          // Text scripts show their output in the session view, so the run content stays hidden
          object: RunContentDescriptor(null, executionResult.processHandler, JPanel(), "") {
            override fun isHiddenContent(): Boolean {
              return true
            }
          }
        }
        else {
          showRunContent(executionResult, environment)
        }
      }
      // When the state returns no result, the descriptor is null and is passed on as the resolved
      // value.
      resolvedPromise(descriptor)
    }
  }
}
