/*
 * Launches a compound test configuration by passing base directory, executable, environment and
 * working directory to the configuration's context when one is set. Without a context, the base
 * directory comes from the parent launcher and the working directory is null. Getting the run file
 * then always throws an ExecutionException, naming the build target if one is found.
 */
package com.jetbrains.cidr.cpp.execution.testing

import com.intellij.execution.ExecutionException
import com.intellij.execution.runners.ExecutionEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.CidrRunConfigurationUtil
import java.io.File
import java.nio.file.Path
import kotlin.Pair

internal class CLionCompoundTestLauncher(
  environment: ExecutionEnvironment,
  private val compoundTestConfiguration: CidrCompoundTestRunConfiguration,
) : CLionTestLauncher(environment, compoundTestConfiguration) {
  override fun getProjectBaseDir(): File? {
    // A context that yields no base directory also falls through to the parent.
    compoundTestConfiguration.context?.let { context ->
      context.getProjectBaseDir(project, this)?.let { return it }
    }
    return super.getProjectBaseDir()
  }

  @Throws(ExecutionException::class)
  override fun getRunFileAndEnvironment(): Pair<File, CPPEnvironment> {
    // The context must supply both the file and the environment; a null for either is an error,
    // not a fallback to the target path below.
    compoundTestConfiguration.context?.let { context ->
      return context.getRunFileAndEnvironment(this).let { (runFile, environment) ->
        if (runFile != null && environment != null) {
          Pair(runFile, environment)
        } else {
          throw ExecutionException("Cannot determine executable file or environment for test configuration")
        }
      }
    }

    val target = CidrRunConfigurationUtil.getTarget(compoundTestConfiguration)
    val message = if (target != null) {
      "Build target '${target.name}' is not supported for test execution"
    } else {
      "Build target is not supported for test execution"
    }
    throw ExecutionException(message)
  }

  override fun getDefaultWorkingDir(runPath: Path): String? {
    return compoundTestConfiguration.context?.getDefaultWorkingDir(this, runPath)
  }
}
