/*
 * Works out the port a west debug server will use. The runner comes from a --runner= option in the
 * debug options, or else from the default runner named in the output of
 * WestRunner.runWestDebugserverContext. That runner is looked up in a fixed table, and an explicit
 * port option in the debug options overrides the runner's default port. Unsupported runners and
 * failed lookups raise ExecutionException.
 */
package com.intellij.clion.west.execution

import com.intellij.clion.west.CLionWestBundle
import com.intellij.clion.west.WestRunner
import com.intellij.clion.west.settings.WestProfile
import com.intellij.execution.ExecutionException
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment

private val DEFAULT_RUNNER_REGEX = Regex("default runner in runners\\.yaml:\\s*(\\S+)")
private val ARG_RUNNER_REGEX = Regex("--runner=(\\w+)")
/**
 * Each entry gives a runner's port option and the port used when that option is absent; a null
 * option means the port is always the default.
 */
private val SUPPORTED_RUNNERS = listOf(
  RunnerInfo(runner="jlink",           portString="--gdb-port",    defaultPort=2331),
  RunnerInfo(runner="linkserver",      portString="--gdb-port",    defaultPort=3333),
  RunnerInfo(runner="native",          portString="--gdb-port",    defaultPort=3333),
  RunnerInfo(runner="native_gdb",      portString="--gdb-port",    defaultPort=3333),
  RunnerInfo(runner="nios2",           portString=null,            defaultPort=3333),
  RunnerInfo(runner="nsim",            portString="--gdb-port",    defaultPort=3333),
  RunnerInfo(runner="nxp_s32dbg",      portString="--server-port", defaultPort=45000),
  RunnerInfo(runner="openocd",         portString="--gdb-port",    defaultPort=3333),
  RunnerInfo(runner="pyocd",           portString="--gdb-port",    defaultPort=3333),
  RunnerInfo(runner="stlink_gdbserver",portString="--port-number", defaultPort=61234),
)

suspend fun extractPortNumber(
  project: Project,
  cppEnvironment: CPPEnvironment,
  westProfile: WestProfile,
  executable: String,
  debugOptions: String
): Int {
  // \w+ keeps underscores, so --runner=native_gdb yields native_gdb; the space-separated form
  // --runner jlink does not match and falls through to the context lookup.
  val specifiedRunner = ARG_RUNNER_REGEX.find(debugOptions)?.groupValues?.get(1)
  val runner = specifiedRunner ?: extractRunnerFromContext(project, cppEnvironment, westProfile, executable)

  val info = SUPPORTED_RUNNERS.find { it.runner == runner } ?: throw ExecutionException(
    CLionWestBundle.message("west.debug.runner.not.supported", runner)
  )
  val portString = info.portString
  if (portString != null) {
    // For debugOptions "--runner=jlink --gdb-port=2345" this builds --gdb-port=(\d+) and returns
    // 2345; without that option jlink gets 2331.
    val portRegex = Regex("${Regex.escape(portString)}=(\\d+)")
    val parsedPort = portRegex.find(debugOptions)?.groupValues?.get(1)?.toInt()
    return parsedPort ?: info.defaultPort
  } else {
    return info.defaultPort
  }
}

private suspend fun extractRunnerFromContext(
  project: Project,
  cppEnvironment: CPPEnvironment,
  westProfile: WestProfile,
  executable: String
): String {
  val runner = try {
    val output = WestRunner.runWestDebugserverContext(
      project,
      cppEnvironment,
      westProfile,
      executable,
    )
    DEFAULT_RUNNER_REGEX.find(output.stdout)?.groupValues?.get(1)
  } catch(e: ExecutionException) {
    throw ExecutionException(CLionWestBundle.message("west.debug.failed.command", e.localizedMessage))
  }
  // Reached when the command succeeded but its output has no default-runner line, so the user is
  // asked to name a runner.
  return runner ?: throw ExecutionException(
    CLionWestBundle.message("west.debug.specify.runner")
  )
}
