package com.jetbrains.cidr.cpp.cmake

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase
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
    val isPassSystemEnvironment: Boolean,
    val additionalEnvironment: Map<String, String>,
    val listener: CMakeRunner.Listener,
  ) : UserDataHolderBase() {
    fun withParameters(parameters: List<String>): Parameters = copy(parameters = parameters).also { copyUserDataTo(it) }

    fun withAdditionalEnvironment(additionalEnvironment: Map<String, String>): Parameters =
      copy(additionalEnvironment = additionalEnvironment).also { copyUserDataTo(it) }

    companion object {
      /** The name of the CMake profile the run is for, kept by the flavors whose runs need it. */
      @JvmField
      val PROFILE_NAME: Key<String> = Key.create("CMakeRunnerStep.Parameters.PROFILE_NAME")
    }
  }

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<CMakeRunnerStep> = ExtensionPointName.create("com.intellij.clion.cmakeRunnerStep")
  }
}
