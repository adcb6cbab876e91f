/*
 * When a registry flag is on, this sets CMAKE_CONFIG_DIR for configure and build runs, and it
 * prepares CMake file API query files before generation. Both parameter hooks go through one
 * extension, which points the variable at the output dir's .cmake folder. beforeGeneration then
 * creates .cmake/api/v1/query under the output dir and makes sure the query files exist there,
 * rethrowing IO and API errors as CMakeException.
 */
package com.jetbrains.cidr.cpp.cmake.execution

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.containers.with
import com.jetbrains.cidr.cpp.cmake.CMakeCoroutinesHelper
import com.jetbrains.cidr.cpp.cmake.CMakeException
import com.jetbrains.cidr.cpp.cmake.CMakeRunnerStep
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorUtils
import com.jetbrains.cidr.cpp.cmake.model.api.CMakeApiException
import java.io.IOException

/**
 * The injector is used to pass query files to the configuration
 */
class CMakeConfigDirEnvironmentInjector : CMakeRunnerStep {
  override fun modifyParameters(project: Project, parameters: CMakeRunnerStep.Parameters): CMakeRunnerStep.Parameters {
    return parameters.withCMakeConfigDir()
  }

  override fun modifyParametersForBuild(project: Project, parameters: CMakeRunnerStep.Parameters): CMakeRunnerStep.Parameters {
    return parameters.withCMakeConfigDir()
  }

  override fun beforeGeneration(project: Project, parameters: CMakeRunnerStep.Parameters) {
    if (Registry.get("cmake.api.use.config.dir").asBoolean()) {
      // With the flag on, parameters that never passed through withCMakeConfigDir make check throw
      // IllegalStateException.
      check(parameters.additionalEnvironment.containsKey(CMAKE_CONFIG_DIR))
    }
    // Rebuilds the output dir as a path on the host machine, so the query directory is created
    // through the host's file system.
    val generationDirHost = parameters.environment.hostMachine.getPath(parameters.outputDir.toString())
    val queryPath = generationDirHost.resolve(".cmake/api/v1")
      .resolve(QUERY)
    try {
      CMakeGeneratorUtils.createPathIfDoesNotExist(queryPath, true)
      val queryFiles = mutableListOf(
        "codemodel-v2",
        "cache-v2",
        "cmakeFiles-v1")
      // The toolchains query is requested only under its own registry flag, separate from the
      // three fixed files.
      if (Registry.`is`("cmake.api.toolchains.v1")) {
        queryFiles.add("toolchains-v1")
      }
      // Errors passed to the callback become CMakeApiException, which the catch below wraps in
      // CMakeException, the same as IO errors.
      CMakeCoroutinesHelper.ensurePathExists(queryPath, queryFiles) { error -> throw CMakeApiException(error) }
    }
    catch (e: IOException) {
      throw CMakeException(e)
    }
    catch (e: CMakeApiException) {
      throw CMakeException(e)
    }
  }

  private fun CMakeRunnerStep.Parameters.withCMakeConfigDir(): CMakeRunnerStep.Parameters {
    val useConfigDir = Registry.get("cmake.api.use.config.dir").asBoolean()
    // With the flag off, the same parameters object comes back unchanged.
    if (!useConfigDir) return this
    // For example, output dir /p/build gives /p/build/.cmake, which toEnvPath then converts into
    // the environment's path form.
    val configDirPath = outputDir.resolve(DOT_CMAKE)
    val converted = environment.toEnvPath(configDirPath.toString())
    // An existing value is replaced rather than kept, and only a warning is logged.
    if (additionalEnvironment.containsKey(CMAKE_CONFIG_DIR)) {
      LOG.warn("CMake environment variable $CMAKE_CONFIG_DIR is overridden to $converted")
    }
    return withAdditionalEnvironment(additionalEnvironment.with(CMAKE_CONFIG_DIR, converted))
  }

  companion object {
    private val LOG = Logger.getInstance(CMakeConfigDirEnvironmentInjector::class.java)
    private const val CMAKE_CONFIG_DIR = "CMAKE_CONFIG_DIR"
    private const val DOT_CMAKE = ".cmake"
    private const val QUERY = "query"
  }
}
