/*
 * Runs CMake generation for one profile through the standard runner steps, then hands the result
 * to a West build run.
 */
package com.intellij.clion.west

import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeException
import com.jetbrains.cidr.cpp.cmake.CMakeRunner
import com.jetbrains.cidr.cpp.cmake.CMakeRunnerStep
import com.jetbrains.cidr.cpp.cmake.model.CMakeGenerator
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorParameters
import java.io.File
import java.nio.charset.Charset

class WestGenerator(
  project: Project,
  projectDir: File,
  parameters: List<CMakeGeneratorParameters>,
  preferredEncoding: String?,
  defaultCharset: Charset
) : CMakeGenerator(project, projectDir, parameters, preferredEncoding, defaultCharset) {

  @Throws(CMakeException::class)
  override fun runCMakeGenerator(parameters: CMakeGeneratorParameters): CMakeRunner.CMakeOutput {
    // Gathers the profile's environment, the project and generation directories, options and
    // environment settings; the lambda attaches the profile's listener to the process handler.
    val runnerParameters = CMakeRunnerStep.Parameters(
      parameters.environment,
      myProjectDir.toPath(),
      parameters.generationDir.toPath(),
      parameters.additionalOptions,
      parameters.passSystemEnvironment,
      parameters.additionalEnvironment,
    ) { handler -> parameters.listener.attachTo(handler) }.apply {
      // Stores the profile name as user data on the runner parameters.
      putUserData(CMakeRunnerStep.Parameters.PROFILE_NAME, parameters.profileName)
    }
    val newParameters = executeRunnerSteps(runnerParameters)
    // Read on every run and passed to runWestBuild as the cmake-only flag.
    val cmakeOnly = AdvancedSettings.getBoolean("west.cmake.only.generation")
    return WestRunner.runWestBuild(myProject, newParameters, cmakeOnly)
  }
}
