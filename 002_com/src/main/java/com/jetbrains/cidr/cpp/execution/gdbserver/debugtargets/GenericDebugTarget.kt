/*
 * Turns a set of debug target parameters into a debug target for running a gdbserver. When a run
 * starts, modifyCommandLineState reads gdbserver run settings from the parameters and returns a
 * new command-line state whose launcher comes from those parameters. Name, group, start-action
 * text and live-watch flags pass straight through from the parameters. The icon depends on the
 * project's broken-target and gdbserver-status services, and the companion decides which run
 * configurations a target applies to.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.Executor
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.util.ProgramParametersUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.PathUtilRt
import com.intellij.util.execution.ParametersListUtil
import com.jetbrains.cidr.cpp.execution.CLionRunConfiguration
import com.jetbrains.cidr.execution.CidrCommandLineState
import icons.ClionExecutionIcons
import java.nio.file.Paths
import javax.swing.Icon

class GenericDebugTarget(private val project: Project, val debugTargetParameters: DebugTargetParameters) :
    DebugTarget(debugTargetParameters.uniqueID) {
  override fun modifyCommandLineState(state: CidrCommandLineState, env: ExecutionEnvironment): CidrCommandLineState {
    val programRunParameters = debugTargetParameters.buildGdbServerRunParameters(project)
    val executablePath = programRunParameters.executablePath

    // When the working directory resolved from the run settings is blank, the folder holding the
    // executable is used instead, so /opt/fw/server yields /opt/fw.
    var executableFolder: String? = ProgramParametersUtil.getWorkingDir(programRunParameters, env.project, null)
    if (executableFolder!!.isBlank()) {
      executableFolder = PathUtilRt.getParentPath(executablePath)
    }
    // Missing program parameters give an empty list; otherwise the string is split like a shell
    // line with quoted parts kept together, so -p 3333 "a b" becomes -p, 3333 and a b.
    val params: List<String?> = programRunParameters.programParameters?.let { ParametersListUtil.parse(it) } ?: listOf()
    val gdbServerCommandLine: GeneralCommandLine = GeneralCommandLine(executablePath)
      .withParameters(params)
      .withWorkingDirectory(Paths.get(executableFolder!!))
    gdbServerCommandLine.withEnvironment(programRunParameters.envs)

    // The incoming state is passed to the parameters' launcher factory rather than returned, so
    // the result always carries a launcher built by the parameters.
    return CidrCommandLineState(env, debugTargetParameters.launcher(state, env))
  }

  override val isLiveWatchesEnabled: Boolean
    get() = debugTargetParameters.isLiveWatchesEnabled

  override fun getStartActionText(executor: Executor, configuration: RunConfiguration): String? {
    return debugTargetParameters.getStartActionText(executor, configuration)
  }

  override val displayName: String
    get() = debugTargetParameters.name

  override val groupName: String
    get() = debugTargetParameters.groupName

  override val icon: Icon
    get() = getIcon(project, id)

  override fun canRun(configuration: RunConfiguration): Boolean {
    return canRunOnRunConfiguration(configuration)
  }

  override val isLiveWatchesAvailable: Boolean
    get() = debugTargetParameters.isLiveWatchesEnabled

  companion object {
    private val unsupportedRunConfigurationIds = setOf(
      "platformio",
      "WestRunConfiguration",
      "com.jetbrains.cidr.remote.gdbserver.type",
      "CTestRunConfiguration"
    )

    /**
     * Only CLion run configurations qualify, and those whose type id is in the set above are
     * rejected; a null or any other profile fails the type check.
     */
    fun canRunOnRunConfiguration(configuration: RunProfile?): Boolean {
      return configuration is CLionRunConfiguration<*, *>
             && !unsupportedRunConfigurationIds.contains(configuration.type.id)
    }

    fun getIcon(project: Project, id: String): Icon {
      // A target marked broken shows the broken icon whatever its server status; STARTING and
      // RUNNING share one icon, FAILED has its own, and every other status gets the plain
      // controller icon.
      if (BrokenDebugTargetService.getInstance(project).isBroken(id)) {
        return DebugTargetData.debugTargetBrokenIcon
      }

      return when (project.service<GdbServerService>().getGdbServerStatus(id)) {
        GdbServerService.GdbServerStatus.STARTING, GdbServerService.GdbServerStatus.RUNNING -> DebugTargetData.debugTargetRunningIcon
        GdbServerService.GdbServerStatus.FAILED -> DebugTargetData.debugTargetFailedIcon
        else -> ClionExecutionIcons.DebugTargetController
      }
    }
  }
}
