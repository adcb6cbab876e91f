package com.jetbrains.cidr.cpp.cmake

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.execution.process.ProcessHandler

/** Runs CMake: `cmake OPTIONS -S PROJECT_DIR -B BUILD_DIR` with the environment's CMake. */
object CMakeRunner {
  /** Told of the CMake process before it starts, to show its output as it comes. */
  fun interface Listener {
    fun processCreated(handler: ProcessHandler)
  }

  /** What a CMake run printed (standard output, then standard error as its diagnostics) and its exit code. */
  class CMakeOutput(val exitCode: Int, val output: String, val diagnostics: String)

  @JvmStatic
  @Throws(CMakeException::class)
  fun runCMake(parameters: CMakeRunnerStep.Parameters): CMakeOutput {
    val environment = parameters.environment
    val commandLine = GeneralCommandLine(listOf(environment.cMake.executablePath) + parameters.parameters +
                                         listOf("-S", environment.toEnvPath(parameters.projectDir.toString()),
                                                "-B", environment.toEnvPath(parameters.outputDir.toString())))
      .withWorkingDirectory(parameters.outputDir)
      .withEnvironment(parameters.additionalEnvironment)
      .withParentEnvironmentType(if (parameters.isPassSystemEnvironment) GeneralCommandLine.ParentEnvironmentType.CONSOLE
                                 else GeneralCommandLine.ParentEnvironmentType.NONE)
    return runCMakeBasedTool(parameters, commandLine)
  }

  /** Runs a tool that runs CMake itself (such as a meta-tool's build) with the run's listener: what it printed. */
  @JvmStatic
  @Throws(CMakeException::class)
  fun runCMakeBasedTool(parameters: CMakeRunnerStep.Parameters, commandLine: GeneralCommandLine): CMakeOutput {
    val handler = try {
      val process = parameters.environment.hostMachine.createProcessBuilder().withCapturedOutput(true).build(commandLine)
      CapturingProcessHandler(process.process, process.charset, commandLine.commandLineString)
    }
    catch (e: ExecutionException) {
      throw CMakeException(e.message, e)
    }
    val output = try {
      parameters.listener.processCreated(handler)
      handler.runProcess()
    }
    finally {
      // An interrupted run (its reload cancelled) still waits for the tool's end, so that it writes nothing afterwards.
      if (!handler.isStartNotified) handler.startNotify()
      handler.process.onExit().join()
    }
    return CMakeOutput(output.exitCode, output.stdout, output.stderr)
  }
}
