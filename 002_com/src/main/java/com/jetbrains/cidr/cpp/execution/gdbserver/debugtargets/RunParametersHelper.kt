/*
 * Wraps a fixed executable path, argument string, working directory and environment as
 * CommonProgramRunConfigurationParameters so that platform helpers can read them, and builds a
 * GeneralCommandLine from them. The secondary constructor copies these values from gdb server run
 * configuration parameters. expandedCommandLine expands macros, resolves the directory through
 * this object's getters and splits the arguments. commandLineText returns unexpanded display text.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.execution.CommonProgramRunConfigurationParameters
import com.intellij.execution.configuration.EnvironmentVariablesData
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.util.ProgramParametersUtil
import com.intellij.openapi.project.Project
import com.intellij.util.PathUtilRt
import com.intellij.util.execution.ParametersListUtil
import java.nio.file.Paths

class RunParametersHelper(
  private val project: Project,
  val exePath: String?,
  private val parameters: String?,
  private val workDir: String?,
  val env: EnvironmentVariablesData?
) : CommonProgramRunConfigurationParameters {

  constructor(project: Project, debugTargetParameters: DebugTargetParameters.GdbServerProgramRunConfigurationParameters)
    : this(
    project,
    debugTargetParameters.executablePath,
    debugTargetParameters.programParameters,
    debugTargetParameters.workingDirectory,
    EnvironmentVariablesData.create(debugTargetParameters.envs,
                                    debugTargetParameters.isPassParentEnvs))

  override fun getProject(): Project = project

  // The helper is immutable: the interface setters do nothing, use [clone] to get changed values.
  override fun setWorkingDirectory(workingDirectory: String?) {}

  override fun setEnvs(envs: MutableMap<String, String>) {}

  override fun setPassParentEnvs(passParentEnvs: Boolean) {}

  override fun setProgramParameters(value: String?) {}

  override fun getWorkingDirectory(): String? = workDir

  override fun getProgramParameters(): String? = parameters

  /**
   * A null env counts as passing the parent environment, so a helper built without environment
   * data inherits the parent's variables.
   */
  override fun isPassParentEnvs(): Boolean = env == null || env.isPassParentEnvs

  override fun getEnvs(): Map<String, String> = env?.envs ?: emptyMap()

  fun expandedCommandLine(): GeneralCommandLine {
    val expandedExePath = ProgramParametersUtil.expandPathAndMacros(exePath, null, project)
    // getWorkingDir reads workDir back through getWorkingDirectory on this object, so it depends
    // on the getters above.
    var workingDir = ProgramParametersUtil.getWorkingDir(this, project, null)
    // When no directory is set, the directory holding the executable is used, e.g.
    // "/opt/app/bin/server" gives "/opt/app/bin".
    if (workingDir.isNullOrBlank()) {
      workingDir = PathUtilRt.getParentPath(expandedExePath)
    }
    val environmentType = if (isPassParentEnvs)
                            GeneralCommandLine.ParentEnvironmentType.CONSOLE
                          else
                            GeneralCommandLine.ParentEnvironmentType.NONE
    val cmdLine = GeneralCommandLine().withExePath(expandedExePath).withWorkingDirectory(Paths.get(workingDir))
      .withEnvironment(envs).withParentEnvironmentType(environmentType)
    // The whole string is expanded before splitting, and parse keeps quoted groups together: -p
    // 3333 "a b" yields the three parameters -p, 3333 and a b.
    val paramsString = ProgramParametersUtil.expandPathAndMacros(programParameters.orEmpty(), null, project)
    for (param in ParametersListUtil.parse(paramsString)) {
      cmdLine.addParameter(param)
    }
    return cmdLine
  }

  fun commandLineText(): String {
    // The path is escaped so that a path with spaces stays one token, but the parameters are
    // appended raw and without macro expansion.
    val exePart = ParametersListUtil.escape(exePath.orEmpty())
    val paramPart = parameters ?: return exePart
    return "$exePart $paramPart"
  }

  /**
   * Returns a new helper in which only the named arguments differ, because the setters ignore
   * changes.
   */
  fun clone(
    project: Project = this.project,
    exePath: String?  = this.exePath,
    parameters: String? = this.parameters,
    workDir: String? = this.workDir,
    env: EnvironmentVariablesData? = this.env
  ): RunParametersHelper =
    RunParametersHelper(project, exePath, parameters, workDir, env)

}
