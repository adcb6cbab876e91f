package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionTarget
import com.intellij.execution.util.ProgramParametersUtil
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration.BuildAndRunConfigurations
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import java.io.File

/**
 * What CMake run configurations build and run in a profile, and the program, environment and working directory their
 * launchers start it with.
 */
object CMakeRunConfigurationUtil {
  /**
   * The configurations of the configuration's build target and executable target in the profile of the execution target
   * (the first loaded profile when the target is not a profile); null when the project, the profile or the target has
   * none. A configuration that names no target builds all targets.
   */
  @JvmStatic
  fun getBuildAndRunConfigurations(configuration: CLionRunConfiguration<*, *>, target: ExecutionTarget): BuildAndRunConfigurations? {
    val project = configuration.project
    val helper = CMakeRunConfigurationType.getHelper(project)
    val profileName = CMakeBuildProfileExecutionTarget.getProfileName(target)
                      ?: CMakeWorkspace.getInstance(project).profileInfos.firstOrNull()?.profile?.name ?: return null
    val data = configuration.targetAndConfigurationData ?: return null
    val buildTarget = if (data.target == null) helper.targets.firstOrNull { helper.getConfiguration(it, profileName) != null }
                      else helper.findTarget(data.target)
    val buildConfiguration = buildTarget?.let { helper.getConfiguration(it, profileName) } ?: return null
    val executable = configuration.executableData
    val runConfiguration = executable?.target?.let(helper::findTarget)?.let { helper.getConfiguration(it, profileName) }
    val runFile = executable?.path?.let { File(ProgramParametersUtil.expandPathAndMacros(it, null, project)) } ?: runConfiguration?.productFile
    val explicitTargetName = if (data.target == null) AllTargetItem.targetName else configuration.explicitBuildTargetName
    return BuildAndRunConfigurations(buildConfiguration, runConfiguration, runFile, explicitTargetName)
  }

  /** The program of the launcher's configuration in its execution target's profile, and that profile's environment. */
  @JvmStatic
  @Throws(ExecutionException::class)
  fun getRunFileAndEnvironment(launcher: CLionLauncher): Pair<File, CPPEnvironment> {
    val configurations = getConfigurations(launcher)
    val runFile = configurations.runFile ?: throw ExecutionException(CLionExecutionBundle.message("executable.is.not.specified"))
    val profileName = configurations.buildConfiguration.profileName
    val profileInfo = CMakeWorkspace.getInstance(launcher.project).getCMakeProfileInfoByName(profileName)
                      ?: throw ExecutionException(CMakeBundle.message("cmake.run.profile.not.loaded", profileName))
    return runFile to profileInfo.getEnvironmentSafe(false)
  }

  /** The folder of the program, where CMake puts it (a working directory that exists once the target is built). */
  @JvmStatic
  @Throws(ExecutionException::class)
  fun getDefaultWorkingDir(launcher: CLionLauncher): String? = getConfigurations(launcher).runFile?.parent

  private fun getConfigurations(launcher: CLionLauncher): BuildAndRunConfigurations {
    val configuration = launcher.configuration as? CLionRunConfiguration<*, *>
                        ?: throw ExecutionException(CLionExecutionBundle.message("build.target.is.not.supported"))
    return getBuildAndRunConfigurations(configuration, launcher.executionEnvironment.executionTarget)
           ?: throw ExecutionException(CMakeBundle.message("cmake.run.not.configured", configuration.name))
  }
}
