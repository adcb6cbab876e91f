/*
 * Provides a CLion run configuration that launches a west-based Zephyr build rather than a
 * user-chosen executable. It finds the CMake build configuration by trying a fixed list of target
 * names against the profile of an execution target. getState turns that configuration, the
 * profile's toolchain and a QEMU check into a WestLauncher wrapped in a CidrCommandLineState. The
 * same lookup feeds the resolve configuration and the target data that the settings editor stores,
 * so all three depend on the candidate order in the companion object.
 */
package com.intellij.clion.west.execution

import com.intellij.clion.west.CLionWestBundle
import com.intellij.clion.west.findProfileInfoForActiveTarget
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionTarget
import com.intellij.execution.ExecutionTargetManager
import com.intellij.execution.Executor
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.cmake.model.CMakeTarget
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.execution.CLionRunConfiguration
import com.jetbrains.cidr.cpp.execution.CMakeBuildConfigurationHelper
import com.jetbrains.cidr.cpp.execution.CMakeBuildProfileExecutionTarget
import com.jetbrains.cidr.execution.BuildTargetAndConfigurationData
import com.jetbrains.cidr.execution.BuildTargetData
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper
import com.jetbrains.cidr.execution.CidrCommandLineState
import com.jetbrains.cidr.execution.ExecutableData
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

class WestRunConfiguration(project: Project, factory: ConfigurationFactory, name: String) :
  CLionRunConfiguration<CMakeConfiguration, CMakeTarget>(project, factory, name) {

  override fun suggestedName(): String = CLionWestBundle.message("west.run.configuration.target.name")

  override fun getOptions(): WestRunConfigurationOptions = super.getOptions() as WestRunConfigurationOptions

  /**
   * No executable is kept: the setter below discards any value, so this always returns null.
   */
  override fun getExecutableData(): ExecutableData? = null

  override fun setExecutableData(executableData: ExecutableData?) {}

  override fun getHelper(): CidrBuildConfigurationHelper<CMakeConfiguration, CMakeTarget> =
    CMakeBuildConfigurationHelper(project)

  /**
   * Uses the same candidate lookup as getState, so code resolution follows whichever build
   * configuration would be launched for this execution target.
   */
  override fun getResolveConfiguration(executionTarget: ExecutionTarget): OCResolveConfiguration? {
    val buildConfiguration = getBuildConfigurationForZephyr(executionTarget)
    return CMakeWorkspace.getInstance(project).getResolveConfigurationFor(buildConfiguration)
  }

  @Throws(ExecutionException::class)
  override fun getState(executor: Executor, env: ExecutionEnvironment): CommandLineState {
    val executionTarget = env.executionTarget
    // A failed lookup stops the run with a user-facing message instead of building a launcher
    // without a build configuration.
    val buildConfiguration = getBuildConfigurationForZephyr(executionTarget)
      ?: throw ExecutionException(CLionWestBundle.message("west.project.is.not.configured"))

    val debugConfiguration = WestDebugConfiguration(project)
    // The toolchain is taken from the profile info that this call finds from the project alone;
    // env.executionTarget is not passed to it.
    val profileInfo = findProfileInfoForActiveTarget(project)
    val environment = profileInfo.getEnvironmentSafe(true)
    // The QEMU flag is checked against the same execution target that chose the build
    // configuration.
    return WestLauncher(
      executionEnvironment = env,
      westRunConfiguration = this,
      configuration = debugConfiguration,
      buildConfiguration = buildConfiguration,
      debuggerToolchain = environment.toolchain,
      isQemuBoard = isQemuBoard(env.executionTarget)
    ).let { CidrCommandLineState(env, it) }
  }

  override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> =
    WestRunConfigurationSettingsEditor()

  /**
   * Uses the IDE's active execution target, not a passed one. When no candidate matches, the
   * returned data holds a null target and a null configuration.
   */
  fun generateBuildTargetAndConfigurationData(): BuildTargetAndConfigurationData {
    val executionTarget = ExecutionTargetManager.getInstance(project).activeTarget
    val buildConfiguration = getBuildConfigurationForZephyr(executionTarget)
    return BuildTargetAndConfigurationData(buildConfiguration?.target, buildConfiguration)
  }

  // Takes the first candidate target that has a configuration for the selected profile
  private fun getBuildConfigurationForZephyr(executionTarget: ExecutionTarget): CMakeConfiguration? {
    // When no profile name can be read from the execution target, the target's first build
    // configuration is taken instead.
    val profileName = CMakeBuildProfileExecutionTarget.getProfileName(executionTarget)
    // Candidates are tried in order, so native_runner_executable wins over zephyr_final when both
    // match. For example, if native_runner_executable exists but has no configuration for the
    // profile, zephyr_final is tried next.
    for (targetName in ZEPHYR_FINAL_TARGET_CANDIDATES) {
      val target = helper.findTarget(BuildTargetData(helper.projectName, targetName)) ?: continue
      if (profileName != null) {
        // `?: continue` moves on to the next candidate when this target lacks the profile, rather
        // than returning null early.
        return helper.findConfiguration(target, profileName) ?: continue
      }
      else {
        return target.getBuildConfigurations().firstOrNull() ?: continue
      }
    }
    return null
  }

  /**
   * True only when the chosen configuration came from the native runner candidate rather than
   * zephyr_final.
   */
  internal fun isNativeRunnerBuild(buildConfiguration: CMakeConfiguration): Boolean =
    buildConfiguration.target.name == NATIVE_RUNNER_EXECUTABLE_TARGET

  private fun isQemuBoard(executionTarget: ExecutionTarget) : Boolean {
    // A missing debugserver_qemu target means no QEMU board. Otherwise the same profile rule as
    // the candidate lookup applies: the profile's configuration must exist, or any configuration
    // at all when there is no profile name.
    val target = helper.findTarget(BuildTargetData(helper.projectName, DEBUGSERVER_QEMU_TARGET)) ?: return false
    val profileName = CMakeBuildProfileExecutionTarget.getProfileName(executionTarget)
    return if (profileName != null)
      helper.findConfiguration(target, profileName) != null
    else
      target.getBuildConfigurations().isNotEmpty()
  }

  /**
   * Rejects every execution target that is not a west profile target, so this configuration only
   * runs on those.
   */
  override fun canRunOn(target: ExecutionTarget): Boolean {
    return target is WestProfileExecutionTarget
  }

  companion object {
    private const val ZEPHYR_FINAL_TARGET = "zephyr_final"
    private const val NATIVE_RUNNER_EXECUTABLE_TARGET = "native_runner_executable"
    private const val DEBUGSERVER_QEMU_TARGET = "debugserver_qemu"
    /**
     * Lookup order for getBuildConfigurationForZephyr, where the first match wins.
     */
    private val ZEPHYR_FINAL_TARGET_CANDIDATES = arrayOf(NATIVE_RUNNER_EXECUTABLE_TARGET, ZEPHYR_FINAL_TARGET)
  }
}
