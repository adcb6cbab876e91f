/*
 * Helper functions for the Rosetta GDB launcher pick the port, start the container-side process
 * and create the GDB client. The same port number is used on both sides. It is bound from host to
 * container, exported as ROSETTA_DEBUGSERVER_PORT, and targeted by the client at the local host
 * address. So getGdbPort must run first, and its result must be passed to both process creators.
 */
package com.jetbrains.cidr.cpp.execution.docker.profile

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.openapi.application.EDT
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.util.net.NetUtils
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.cpp.execution.debugger.backend.CLionGDBDriverConfiguration
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbWithGdbServerProcess
import com.jetbrains.cidr.cpp.execution.remote.getPathMappings
import com.jetbrains.cidr.cpp.toolchains.docker.CidrDockerBundle
import com.jetbrains.cidr.cpp.toolchains.docker.DockerProcessBuilder
import com.jetbrains.cidr.execution.TrivialRunParameters
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriverConfiguration
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment

import java.io.IOException
import java.nio.file.Path

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Uses the port configured in the state, or else any free local port.
internal fun getGdbPort(state: RosettaGdbState): Int {
  // A configured port is used as is, with no check that it is free. A free port is searched for
  // only when port is null, and an IOException from that search is rethrown as an
  // ExecutionException.
  return state.port ?: run {
    try {
      NetUtils.findAvailableSocketPort()
    } catch (e: IOException) {
      throw ExecutionException(CidrDockerBundle.message("rosetta.error.cannot.find.port"), e)
    }
  }
}

internal fun createGdbServerProcess(commandLine: GeneralCommandLine, port: Int, environment: CidrToolEnvironment): BaseProcessHandler<*> {
  // Prepares the command line for running in this environment before it is handed to the Docker
  // builder.
  environment.prepare(commandLine, CidrToolEnvironment.PrepareFor.RUN)
  // The port binding maps the same number on host and container, so port 1234 gives "1234:1234"
  // and a client on the local host reaches the server inside.
  return (environment.hostMachine.createProcessBuilder() as DockerProcessBuilder)
    .withPortBinding("%d:%d".format(port, port))
    .withEnvVar("ROSETTA_DEBUGSERVER_PORT", port.toString())
    .withRunDebugEnvSetup(true)
    .build(commandLine)
}

internal fun createGdbClientProcess(file: Path, port: Int, project: Project, session: XDebugSession, consoleBuilder: TextConsoleBuilder,
                                    environment: CidrToolEnvironment, debugProfile: CidrDebugProfile<RosettaGdbState>): GdbWithGdbServerProcess {
  // The target address is the local host string plus the port, and the environment's path mappings
  // are passed along with the file path.
  val remoteParameters = CidrRemoteDebugParameters("%s:%d".format(NetUtils.getLocalHostString(), port), file.toString(), null,
                                                   environment.getPathMappings())
  val driverConfiguration = debugProfile.createDriverConfiguration(project, false, false, environment) as CLionGDBDriverConfiguration
  val parameters = TrivialRunParameters(driverConfiguration as DebuggerDriverConfiguration,
                                        driverConfiguration.createInstaller(GeneralCommandLine()))
  // The client process is constructed on the EDT, while the calling thread blocks until it is done
  // and stays cancellable.
  return runBlockingCancellable {
    withContext(Dispatchers.EDT) {
      GdbWithGdbServerProcess(parameters, remoteParameters, session, consoleBuilder)
    }
  }
}
