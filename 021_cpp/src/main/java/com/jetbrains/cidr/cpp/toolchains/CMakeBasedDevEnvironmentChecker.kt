/*
 * Probes a toolchain by writing a throwaway CMakeLists.txt into a temp directory on the host and
 * running the CMake generator there with the toolchain's custom compilers and make program. It
 * then reads the resolved make program and the C and C++ compiler paths back from the generated
 * CMakeCache.txt. Failures go through a local setError, which logs a counter, records the message
 * and the accumulated output, and clears the paths found so far. The temp directory is deleted
 * asynchronously whatever the outcome. The top-level helpers pick the generator, resolve cache
 * variables to executables and join output blocks.
 */
package com.jetbrains.cidr.cpp.toolchains

import com.intellij.execution.ExecutionException
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.Cancellation
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.application
import com.intellij.util.ExceptionUtil
import com.intellij.util.io.delete
import com.jetbrains.cidr.ToolVersion
import com.jetbrains.cidr.cpp.CMakeApplicationScopeService
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.cmake.CMakeException
import com.jetbrains.cidr.cpp.cmake.model.CMakeCacheFile
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorParameters
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorSpec

class CMakeBasedDevEnvironmentChecker : DevEnvironmentChecker {
  private fun toIndependentEnvPath(path: String, environment: CPPEnvironment): String {
    return FileUtil.toSystemIndependentName(environment.toEnvPath(path))
  }

  override fun checkDevEnvironment(environment: CPPEnvironment?): DevEnvironment {
    // A null environment returns EMPTY_DEV_ENVIRONMENT without starting any process.
    if (environment == null) return EMPTY_DEV_ENVIRONMENT
    var _cMakeMakePath: String? = null
    var _cCompilerPath: String? = null
    var _cxxCompilerPath: String? = null
    var _error: String? = null
    var _errorExtra: String? = null
    val output = StringBuilder()
    var projectDir: Path? = null
    // Clears the three paths that have been collected, but the cache-parsing block below runs
    // afterwards and can fill them again.
    fun setError(
      text: String? = CMakeBundle.message("cmake.dev.environment.general.error"),
      extraText: String = ""
    ) {
      CheckerCounter.ERROR.log(environment.toolSet.kind)
      _error = text
      _errorExtra = extraText
      _cMakeMakePath = null
      _cCompilerPath = null
      _cxxCompilerPath = null
    }

    try {
      val host = environment.hostMachine
      // projectDir stays null if creating it throws, and the finally block skips cleanup in that
      // case.
      projectDir = host.createTempDirectory("cmake_check_environment", null)
      val buildDir = Files.createTempDirectory(projectDir, "_build")

      // read Cmake version
      val cmakeVersion: ToolVersion? = environment.getCMake()?.readToolVersion()

      // write minimum CMake version and 'project()' to the CMakeLists.txt
      val cMakeListsContent = mutableListOf<String>()
      if (cmakeVersion != null) {
        // Only major and minor are written, so a CMake version 3.27.4 produces
        // "cmake_minimum_required(VERSION 3.27)". With no readable version the line is omitted.
        cMakeListsContent += "cmake_minimum_required(VERSION ${cmakeVersion.versionNumber.major}.${cmakeVersion.versionNumber.minor})"
      }
      cMakeListsContent += "project(cmake_test_run)"
      Files.write(projectDir.resolve("CMakeLists.txt"), cMakeListsContent)

      val options = mutableListOf<String>()
      environment.toolchain.customCCompilerPath?.let {
        options += "-DCMAKE_C_COMPILER=" + toIndependentEnvPath(it, environment)
      }
      environment.toolchain.customCXXCompilerPath?.let {
        options += "-DCMAKE_CXX_COMPILER=" + toIndependentEnvPath(it, environment)
      }
      environment.toolchain.customBuildToolPath?.let {
        options += "-DCMAKE_MAKE_PROGRAM=" + toIndependentEnvPath(it, environment)
      }
      // In CMake, this makes its compiler checks build static libraries, so those checks do not
      // need a working linker.
      options += "-DCMAKE_TRY_COMPILE_TARGET_TYPE=STATIC_LIBRARY"

      val spec = getGenerationSpec(options, cmakeVersion, environment)
      val effectiveOptions = CMakeGeneratorParameters.calculateEffectiveGenerationOptions(
        options,
        spec,
        environment
      )

      val exitCodeAndOutput = CMakeGeneratorUtils.runCMakeGenerator(
        environment,
        projectDir,
        buildDir,
        effectiveOptions,
        spec.generator.name,
      )

      output.appendParagraph(exitCodeAndOutput.diagnostics)
      output.appendParagraph(exitCodeAndOutput.output)

      // process exit code
      val exitCode = exitCodeAndOutput.exitCode
      // A nonzero exit code records an error but does not return. The cache is still parsed, and
      // paths found there are kept next to the error.
      if (exitCode != 0) {
        if (output.isNotEmpty()) output.append("\n")
        output.append(CMakeBundle.message("cmake.dev.environment.error.code", exitCode))
        setError(extraText = output.toString())
      }

      // parse output

      try {
        val cache = CMakeCacheFile(buildDir.resolve("CMakeCache.txt"), "UTF-8")

        _cMakeMakePath = cache.getValueFromCacheFile("CMAKE_MAKE_PROGRAM", environment, buildDir)
        _cCompilerPath = cache.getValueFromCacheFile("CMAKE_C_COMPILER", environment, buildDir)
        _cxxCompilerPath = cache.getValueFromCacheFile("CMAKE_CXX_COMPILER", environment, buildDir)

        // Two MinGW checks can replace the result with an error. One applies when a path is
        // missing and CMAKE_SH resolves to a local executable. The other applies when a
        // non-MinGW64 toolset lacks bin/zlib1.dll.
        if (environment.isMinGW) { // "zlib1.dll" bug, see section further below (search for "zlib1.dll")
          if (_cMakeMakePath == null || _cCompilerPath == null || _cxxCompilerPath == null) {
            // check if 'sh.exe' is in PATH
            val shValue = cache.getVariable("CMAKE_SH")
            if (shValue != null && !shValue.isNotFound) {
              if (environment.resolveEnvPathToLocalExecutable(buildDir.toFile(), shValue.value).isResolvedToExecutable) {
                setError(CMakeBundle.message("cmake.dev.environment.mingw.sh.value.path.error", shValue.value))
              }
            }
          }

          // The cast relies on isMinGW meaning the tool set is a MinGW instance. Otherwise it
          // throws ClassCastException, which the generic handler below turns into an error result.
          val mingW = environment.toolSet as MinGW
          if (!mingW.isMinGW64 && !mingW.getSubFile("bin/zlib1.dll").exists()) {
            setError(CMakeBundle.message("cmake.dev.environment.mingw.zlib.not.found"))
          }
        }
      }
      catch (parseCacheException: CMakeException) {
        // the cache could not be parsed; keep what has been found so far
      }
    }
    catch (e: ProcessCanceledException) {
      // Cancellation is rethrown so that it reaches the caller rather than becoming an error
      // result.
      throw e
    }
    catch (e: Exception) {
      // do not report Exception if cause is related to CMakeException or IOException or ExecutionException
      if (ExceptionUtil.causedBy(e, CMakeException::class.java) || ExceptionUtil.causedBy(e, IOException::class.java) || ExceptionUtil.causedBy(e, ExecutionException::class.java)) {
        logger<CMakeBasedDevEnvironmentChecker>().debug(e)
      }
      else {
        // otherwise, just report exception
        logger<CMakeBasedDevEnvironmentChecker>().error(e)
      }
      // Log CMake failure details and write all info we have.
      logger<CMakeBasedDevEnvironmentChecker>().info("CMake execute result\n$output")
      // For a CMakeException only the message is appended. Any other exception also adds its full
      // stack text to the extra error text.
      ExceptionUtil.getMessage(e)?.let { output.appendParagraph(it) }
      if (e !is CMakeException) {
        output.appendParagraph(ExceptionUtil.getThrowableText(e))
      }
      setError(extraText = output.toString())
    }
    finally {
      if (projectDir != null) {
        // Deletion runs on the IO dispatcher in the application-level scope, so the check returns
        // without waiting. The non-cancelable section keeps deletion going if that coroutine is
        // cancelled.
        application.service<CMakeApplicationScopeService>().coroutineScope.launch(Dispatchers.IO) {
          try {
            Cancellation.withNonCancelableSection().use {
              projectDir.delete()
            }
          }
          catch (e: IOException) {
            logger<CMakeBasedDevEnvironmentChecker>().warn("Failed to cleanup project directory", e)
          }
        }
      }
    }


    return DevEnvironment(_cMakeMakePath, _cCompilerPath, _cxxCompilerPath, _error, _errorExtra)
  }
}

/**
 * Passes null and false for the remaining generator-spec parameters. The same spec supplies the
 * generator name and the effective options above.
 */
fun getGenerationSpec(options: List<String>, cmakeVersion: ToolVersion?, environment: CPPEnvironment): CMakeGeneratorSpec {
    return CMakeGeneratorParameters.calculateGeneratorSpec(options, cmakeVersion, null, environment, false)
}

@Throws(ExecutionException::class)
fun CMakeCacheFile.getValueFromCacheFile(
    varName: String,
    environment: CPPEnvironment,
    generatedDir: Path
): String? {
    // A missing variable gives null. A present value is resolved against the environment relative
    // to generatedDir, and only a value that resolves to an executable is returned as its local
    // path.
    return getVariable(varName)?.let {
        var path = environment.resolveEnvPathToLocalExecutable(generatedDir, it.value)
        return@let if (path.isResolvedToExecutable) path.path else null
    }
}

/**
 * Joins non-empty blocks with a blank line: appending "a" to an empty builder and then "b" gives
 * "a\n\nb", and empty text leaves the builder unchanged.
 */
fun java.lang.StringBuilder.appendParagraph(text: CharSequence) {
    if (text.isEmpty()) return
    if (isNotEmpty()) {
        append("\n\n")
    }
    append(text)
}
