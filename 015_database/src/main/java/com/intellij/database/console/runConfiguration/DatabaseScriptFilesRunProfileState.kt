/*
 * Runs a list of SQL script files against a list of target data sources as a run-configuration
 * process whose output goes to a text console. executeImpl builds the console and a
 * CompletionAsProcessHandler, attaches the two, and hands start a task that prepares the scripts
 * and then performs them on the pool executor. The handler turns the completion of that
 * asynchronous task into process events: startNotify at launch, STDERR text and termination on
 * failure, and plain termination on success. Stopping the process cancels the handler's progress
 * indicator, which start stores on the task frame so the script run can look it up.
 */
package com.intellij.database.console.runConfiguration

import com.intellij.database.DatabaseBundle
import com.intellij.database.console.RunSqlScriptAction
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.datagrid.ConsoleLogger
import com.intellij.database.util.AsyncTask
import com.intellij.database.util.AsyncUtil
import com.intellij.database.util.ObjectPath
import com.intellij.database.util.getIndicator
import com.intellij.database.util.storeIndicator
import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.JBIterable
import java.io.OutputStream

class DatabaseScriptFilesRunProfileState(
  name: String?,
  project: Project,
  private val virtualFiles: List<VirtualFile>,
  private val targetPairs: List<Pair<LocalDataSource, ObjectPath?>>,
  private val environment: ExecutionEnvironment,
) : DatabaseScriptRunProfileState(name, project) {
  /**
   * Returns at once; the scripts run asynchronously, and the console learns of progress and
   * completion only through the handler's events.
   */
  override fun executeImpl(executor: Executor?, runner: ProgramRunner<*>): ExecutionResult {
    val process = CompletionAsProcessHandler()
    val builder = TextConsoleBuilderFactory.getInstance().createBuilder(project)
    val console = builder.console
    val virtualFiles = JBIterable.from(virtualFiles)
    // The console is attached before start, so it receives all text the handler notifies.
    console.attachToProcess(process)
    val message = DatabaseBundle.message("progress.title.running.scripts")
    process.start(message) {
      // Preparation runs inside the frame that start creates, before the work is moved to the pool
      // executor.
      RunSqlScriptAction.prepare(project, virtualFiles, targetPairs)
      val currentFrame = AsyncTask.currentFrame()
      currentFrame.compute(AsyncUtil.getPoolExecutor()) {
        val action = RunSqlScriptAction
        // Each script's output goes to the console through ConsoleLogger; the !! throws if no
        // indicator is found for the frame, and start's storeIndicator call is what supplies one.
        action.performImpl(environment.project, virtualFiles, targetPairs, ConsoleLogger(console), getIndicator(currentFrame)!!)
      }
    }
    return DefaultExecutionResult(console, process)
  }

  private class CompletionAsProcessHandler : ProcessHandler() {
    private val indicator = AsyncUtil.markAsyncFriendly<EmptyProgressIndicator>(EmptyProgressIndicator(), true)

    /**
     * The indicator is started and stored on the frame before the task runs, so the task can find
     * it and destroyProcessImpl can cancel it.
     */
    fun start(frameName: String, task: () -> AsyncTask<Any>) {
      indicator.start()
      val frame = AsyncTask.frame(frameName)
      storeIndicator(frame, indicator)
      val future = frame.computeAsync(null) { task() }
      startNotify()
      // Success and failure both end with exit code 0, so only the STDERR text sets a failed run
      // apart.
      future.whenComplete(null) { _, e ->
        if (e != null) onError(e)
        else notifyProcessTerminated(0)
      }
    }

    private fun onError(e: Throwable) {
      // A cancellation, such as one from destroyProcessImpl, prints "Cancelled" and is not logged;
      // any other error prints its message, or toString when the message is null, and is logged as
      // a warning.
      val message = if (AsyncUtil.isCancellation(e)) "Cancelled" else e.message ?: e.toString()
      notifyTextAvailable(message, ProcessOutputTypes.STDERR)
      if (!AsyncUtil.isCancellation(e)) LOG.warn(e)
      notifyProcessTerminated(0)
    }

    override fun getProcessInput(): OutputStream? = null
    /**
     * Stopping the process destroys it rather than detaching it, so the running task is cancelled
     * through the indicator.
     */
    override fun detachIsDefault(): Boolean = false
    override fun detachProcessImpl() {}
    override fun destroyProcessImpl() {
      indicator.cancel()
    }

    companion object {
      private val LOG = Logger.getInstance(CompletionAsProcessHandler::class.java)
    }
  }
}
