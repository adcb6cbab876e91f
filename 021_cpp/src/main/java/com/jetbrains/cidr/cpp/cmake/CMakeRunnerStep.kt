package com.jetbrains.cidr.cpp.cmake

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import java.nio.file.Path

/** A step around each CMake run of a reload or a build: it may change the run's parameters and prepare the build directory. */
interface CMakeRunnerStep {
  fun modifyParameters(project: Project, parameters: Parameters): Parameters = parameters

  fun modifyParametersForBuild(project: Project, parameters: Parameters): Parameters = parameters

  @Throws(CMakeException::class)
  fun beforeGeneration(project: Project, parameters: Parameters) {}

  /** A CMake run: in the environment, on the project directory, into the build directory, with these options. */
  data class Parameters(
    val environment: CPPEnvironment,
    val projectDir: Path,
    val outputDir: Path,
    val parameters: List<String>,
    val passParentEnvironment: Boolean,
    val additionalEnvironment: Map<String, String>,
    val listener: CMakeRunner.Listener,
  ) {
    fun withParameters(parameters: List<String>): Parameters = copy(parameters = parameters)

    fun withAdditionalEnvironment(additionalEnvironment: Map<String, String>): Parameters = copy(additionalEnvironment = additionalEnvironment)
  }

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<CMakeRunnerStep> = ExtensionPointName.create("com.intellij.clion.cmakeRunnerStep")
  }
}
