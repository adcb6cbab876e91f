package com.jetbrains.cidr.cpp.cmake.model

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeRunner
import com.jetbrains.cidr.cpp.cmake.CMakeRunnerStep
import com.jetbrains.cidr.cpp.cmake.console.CMakeOutputConsole
import java.io.File
import java.nio.charset.Charset

/**
 * The plain CMake flavor's generator: `cmake -G GENERATOR -DCMAKE_BUILD_TYPE=TYPE OPTIONS -S PROJECT -B BUILD` with the
 * profile's environment, after the registered runner steps (the File API query among them); the output goes to the
 * profile's console.
 */
class CMakePlainGenerator(project: Project, projectDir: File, parameters: List<CMakeGeneratorParameters>,
                          preferredEncoding: String?, defaultCharset: Charset)
  : CMakeGenerator(project, projectDir, parameters, preferredEncoding, defaultCharset) {

  override fun runCMakeGenerator(parameters: CMakeGeneratorParameters): CMakeRunner.CMakeOutput {
    val options = ArrayList(parameters.additionalOptions)
    CMakeGeneratorUtils.getBuildTypeOption(parameters.buildType).takeIf { it.isNotEmpty() }?.let { options.add(0, it) }
    if (parameters.generatorSpec != CMakeGeneratorSpec.NONE) {
      CMakeGeneratorUtils.addGeneratorParametersIfNeeded(options, parameters.generatorSpec.asCommandLineOption())
    }
    val console = CMakeOutputConsole.getInstance(myProject)
    val runnerParameters = CMakeRunnerStep.Parameters(parameters.environment, myProjectDir.toPath(), parameters.generationDir.toPath(), options,
                                                      parameters.passSystemEnvironment, parameters.additionalEnvironment) {
      console.attachConsoleToProcess(parameters.profileId, it)
    }
    return CMakeRunner.runCMake(executeRunnerSteps(runnerParameters))
  }
}
