/*
 * Starts a debug session that runs the target inside a Docker container and attaches a GDB client
 * to it over a TCP port. The run file and environment come from the parent launcher.
 * createDebugProcess checks that the toolchain is Docker and builds the console and command line.
 * It then picks the port, starts the container-side server process and the client, and hands the
 * server process to the client through installServerProcess. The helpers it calls are in
 * RosettaGdbProfileLauncherKt.
 */
package com.jetbrains.cidr.cpp.execution.docker.profile

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.cpp.execution.CLionLauncher
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.docker.CidrDockerBundle
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment

import java.io.File

/**
 * A specialized launcher for CidrDebugProfile that integrates with the Rosetta GDB profile logic.
 *
 * @property parentLauncher The launcher whose configuration, run file and environment are reused.
 * @property debugProfile The debug profile to use for launching the debugger.
 */
class RosettaGdbProfileLauncher(
  executionEnvironment: ExecutionEnvironment,
  private val parentLauncher: CLionLauncher,
  private val debugProfile: CidrDebugProfile<RosettaGdbState>
) : CLionLauncher(executionEnvironment, parentLauncher.configuration) {

  /**
   * Returns the parent launcher's run file and environment, so this launcher debugs the same
   * binary in the same toolchain environment.
   */
  override fun getRunFileAndEnvironment(): Pair<File, CPPEnvironment> {
    return parentLauncher.runFileAndEnvironment
  }

  override fun createDebugProcess(state: CommandLineState, session: XDebugSession): XDebugProcess {
    val (runFile, cppEnvironment) = runFileAndEnvironment
    
    // The check runs before anything starts, because createGdbServerProcess casts the host
    // machine's process builder to DockerProcessBuilder.
    if (!cppEnvironment.toolSet.isDocker()) {
      throw ExecutionException(CidrDockerBundle.message("rosetta.error.requires.docker.toolchain"))
    }

    val console = createConsoleBuilder(state, cppEnvironment as CidrToolEnvironment, projectBaseDir, false).also {
      state.consoleBuilder = it
    }

    val commandLine = createCommandLine(state, runFile, cppEnvironment, false, false)
    // Uses the port from the profile state, or a free local port when none is set.
    val port = getGdbPort(debugProfile.state)
    val dockerProcess = createGdbServerProcess(commandLine, port, cppEnvironment)
    val clientProcess = createGdbClientProcess(runFile.toPath(), port, project, session, console, cppEnvironment, debugProfile)
    clientProcess.installServerProcess(dockerProcess)
    return clientProcess
  }
}
