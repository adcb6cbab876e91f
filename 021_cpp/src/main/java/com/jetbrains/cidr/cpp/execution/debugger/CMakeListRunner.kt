/*
 * Runs a CMakeListRunConfiguration under the debug executor. execute saves all documents, then on
 * the IO dispatcher configures the state and executes it, then returns to the EDT to build the
 * content descriptor. configureCMakeState picks the debug protocol from the target's CMake profile
 * and, for DAP, assigns a pipe path. createDescriptor then starts an XDebugSession backed by a
 * CMakeDapDebugProcess on that pipe. Listeners registered through addDebugSessionListener are
 * attached to every session started afterwards.
 */
package com.jetbrains.cidr.cpp.execution.debugger

import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.configurations.RunnerSettings
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.execution.ui.ExecutionUiService
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.XDebuggerManager
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.execution.CMakeBuildProfileExecutionTarget
import com.jetbrains.cidr.cpp.toolchains.CMakeExecutableTool
import com.sun.jna.platform.win32.Kernel32
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.toPromiseWithoutLogError
import java.util.concurrent.atomic.AtomicInteger

class CMakeListRunner : AsyncProgramRunner<RunnerSettings>() {

  /**
   * This list is read each time a session starts, so a listener applies only to sessions started
   * after it was added.
   */
  private val debugSessionListeners: MutableList<XDebugSessionListener> = mutableListOf()

  override fun getRunnerId() = "CMakeListRunner"

  override fun canRun(executorId: String, profile: RunProfile): Boolean {
    // The run executor is never accepted here; only the debug executor is.
    return profile is CMakeListRunConfiguration && executorId == DefaultDebugExecutor.EXECUTOR_ID
  }

  override fun execute(environment: ExecutionEnvironment, state: RunProfileState): Promise<RunContentDescriptor?> {
    // Any other state type fails before usage is logged or documents are saved.
    val cmakeState = (state as? CMakeRunProfileState)
                     ?: throw ExecutionException(CMakeBundle.message("cmake.dbg.unexpected.run.profile.state"))

    CMakeDebugUsagesCollector.logDebuggerUsed(environment.project)

    // Writes open editor contents to disk before CMake reads the project files.
    FileDocumentManager.getInstance().saveAllDocuments()

    val service = environment.project.service<CMakeDapDebugService>()
    // The blocking configure and execute steps run on IO, while descriptor creation (UI work) runs
    // on the EDT, all inside the service's coroutine scope.
    return service.coroutineScope.async(Dispatchers.EDT) {
      val executionResult = withContext(Dispatchers.IO) {
        coroutineToIndicator {
          // This call must come first, because createDescriptor reads the protocol and pipe path
          // it sets on the state.
          configureCMakeState(environment, cmakeState)
          cmakeState.execute(environment.executor, this@CMakeListRunner)
        }
      }
      createDescriptor(environment, cmakeState, executionResult)
    }.toPromiseWithoutLogError()
  }

  private fun createDescriptor(environment: ExecutionEnvironment, cmakeState: CMakeRunProfileState, executionResult: ExecutionResult): RunContentDescriptor? {
    // For the run executor, it shows a plain console and prints the exit code when the process
    // ends. For any other executor, it starts a debug session.
    return if (environment.executor.id == DefaultRunExecutor.EXECUTOR_ID) {
      val descriptor = ExecutionUiService.getInstance().showRunContent(executionResult, environment)
      val handler = executionResult.processHandler
      if (handler != null && descriptor != null) {
        handler.addProcessListener(object : ProcessListener {
          override fun processTerminated(event: ProcessEvent) {
            val console = descriptor.executionConsole
            if (console is ConsoleView) {
              console.print("Process terminated with exit code ${event.exitCode}\n", ConsoleViewContentType.SYSTEM_OUTPUT)
            }
          }
        })
      }
      descriptor
    } else {
      XDebuggerManager.getInstance(environment.project)
        .newSessionBuilder(object : XDebugProcessStarter() {
          override fun start(session: XDebugSession): XDebugProcess {
            for (listener in debugSessionListeners) {
              session.addSessionListener(listener)
            }
            if (cmakeState.debugProtocol == CMakeExecutableTool.CMakeDebugProtocol.DAP) {
              // The pipe path is set by configureCMakeState whenever the protocol is DAP, so the
              // non-null assertion relies on that earlier step.
              return CMakeDapDebugProcess(session, executionResult, cmakeState.debugPipePath!!)
            }
            // NONE, or any protocol other than DAP, makes session start fail.
            throw ExecutionException(CMakeBundle.message("cmake.dbg.debug.is.not.supported"))
          }
        })
        .environment(environment)
        .startSession().runContentDescriptor
    }
  }

  /**
   * Configure cmakeState before run or debug.
   * @param environment environment to run with
   * @param cmakeState state to configure
   */
  private fun configureCMakeState(environment: ExecutionEnvironment, cmakeState: CMakeRunProfileState) {
    val debugProtocol = getDebugProtocol(environment)
    cmakeState.debugProtocol = debugProtocol
    if (debugProtocol == CMakeExecutableTool.CMakeDebugProtocol.DAP) {
      try {
        // On Windows, the path is a named pipe unique per IDE process and call. For example, pid
        // 1234 on the second call gives \\.\pipe\cmake-debug-1234-2, since the counter is
        // incremented before it is read.
        val pipePath = if (SystemInfo.isWindows) {
          val pid = Kernel32.INSTANCE.GetCurrentProcessId()
          val idx = pipeCounter.incrementAndGet()
          """\\.\pipe\cmake-debug-$pid-$idx"""
        } else {
          // On other systems, the path is a random path in the temporary directory.
          FileUtil.generateRandomTemporaryPath().absolutePath
        }
        cmakeState.setDebugPipePath(pipePath)
      } catch (e: Exception) {
        throw ExecutionException(CMakeBundle.message("cmake.dbg.failed.to.create.debug.pipe"), e)
      }
    }
  }

  fun addDebugSessionListener(listener: XDebugSessionListener) {
    debugSessionListeners.add(listener)
  }
}

/**
 * This counter is at file level, so every runner instance shares it and pipe indices never repeat
 * within the process.
 */
private val pipeCounter = AtomicInteger()

private fun getDebugProtocol(environment: ExecutionEnvironment): CMakeExecutableTool.CMakeDebugProtocol {
  val cmakeWorkspace = CMakeWorkspace.getInstance(environment.project)
  // NONE is returned if the profile is not a CMakeListRunConfiguration, the target is not a CMake
  // build profile, no profile matches the name, or the profile's CMake has no protocol.
  if (environment.runProfile !is CMakeListRunConfiguration) return CMakeExecutableTool.CMakeDebugProtocol.NONE
  val target = environment.executionTarget as? CMakeBuildProfileExecutionTarget ?: return CMakeExecutableTool.CMakeDebugProtocol.NONE
  val profile = cmakeWorkspace.getCMakeProfileInfoByName(target.profileName)
  return profile?.environment?.cMake?.debugProtocol ?: CMakeExecutableTool.CMakeDebugProtocol.NONE
}
