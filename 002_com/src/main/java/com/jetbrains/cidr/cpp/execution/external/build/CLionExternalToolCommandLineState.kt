/*
 * Runs an external tool's command line as a run configuration and wires its output to the IDE. The
 * constructor installs a console builder scoped to the run profile, and startProcess creates the
 * killable process handler that CommandLineState.execute attaches to that console. After the base
 * class returns, execute adds two listeners. The first does the tool's post-run work under the run
 * profile's name. The second raises the run tab whenever the tool asks for its console on output.
 */
package com.jetbrains.cidr.cpp.execution.external.build

import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.process.ProcessOutputType
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.RunContentManager
import com.intellij.openapi.util.Key
import com.intellij.psi.search.ExecutionSearchScopes
import com.intellij.tools.Tool
import com.intellij.tools.ToolProcessAdapter

class CLionExternalToolCommandLineState(
  environment: ExecutionEnvironment,
  private val myTool: Tool,
  private val myCommandLine: GeneralCommandLine,
  private val myRunProfileName: String
) : CommandLineState(environment) {

  init {
    val project = environment.project
    val searchScope = ExecutionSearchScopes.executionScope(project, environment.runProfile)

    // Set in the constructor so the builder is in place before execute creates the console.
    setConsoleBuilder(CLionExternalToolConsoleBuilder(project, searchScope))
  }

  @Throws(ExecutionException::class)
  override fun startProcess(): ProcessHandler {
    val processHandler = KillableColoredProcessHandler(myCommandLine)
    // Adds the platform's exit-code notice to the output when the process ends.
    ProcessTerminatedListener.attach(processHandler)
    return processHandler
  }

  @Throws(ExecutionException::class)
  override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult {
    // The base call starts the process through startProcess and attaches the console; the
    // listeners below are added only if it produced a handler.
    val result = super.execute(executor, runner)
    val processHandler = result.processHandler

    if (processHandler != null) {
      val project = environment.project

      // Passes the tool's synchronizeAfterExecution flag so the adapter knows whether to do
      // post-run work once the process ends.
      processHandler.addProcessListener(ToolProcessAdapter(project, myTool.synchronizeAfterExecution(), myRunProfileName))
      processHandler.addProcessListener(object : ProcessListener {
        override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
          // && binds tighter than ||, so stdout text counts only when the tool shows the console
          // on stdout, and stderr text only when it shows it on stderr; other output types, such
          // as system text, never trigger this.
          if (ProcessOutputType.isStdout(outputType) && myTool.isShowConsoleOnStdOut() ||
              ProcessOutputType.isStderr(outputType) && myTool.isShowConsoleOnStdErr()) {
            // Runs for every matching chunk of text, so the run tab is brought forward again each
            // time more output arrives.
            RunContentManager.getInstance(project).toFrontRunContent(executor, processHandler)
          }
        }
      })
    }
    return result
  }
}
