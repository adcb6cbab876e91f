package com.jetbrains.cidr.cpp.execution.compound

import com.intellij.execution.configurations.RuntimeConfigurationError
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.configurations.RuntimeConfigurationWarning
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.execution.CidrRunConfigurationUtil

/**
 * Checks what a compound run configuration builds and runs.
 */
object CidrCompoundRunConfigurationUtil {
  /** The problems found: errors stop a run, warnings do not. */
  class Problems {
    val errors: MutableList<String> = mutableListOf()
    val warnings: MutableList<String> = mutableListOf()

    /** Throws the first error, or else the first warning. */
    @Throws(RuntimeConfigurationException::class)
    fun throwAsConfigurationExceptions() {
      errors.firstOrNull()?.let { throw RuntimeConfigurationError(it) }
      warnings.firstOrNull()?.let { throw RuntimeConfigurationWarning(it) }
    }
  }

  /** The target must be one of a registered context, and its build configuration must exist. */
  @JvmStatic
  fun checkBuildData(configuration: CidrCompoundRunConfiguration): Problems {
    val problems = Problems()
    val data = configuration.targetAndConfigurationData
    if (data?.target == null) {
      problems.errors.add(CLionExecutionBundle.message("build.target.is.not.specified"))
      return problems
    }
    val target = CidrRunConfigurationUtil.getTarget(configuration)
    if (target == null) {
      problems.errors.add(CLionExecutionBundle.message("build.target.is.not.found", data.target!!.targetName))
      return problems
    }
    if (configuration.context == null) {
      problems.errors.add(CLionExecutionBundle.message("build.target.is.not.supported.target.name", target.name))
    }
    else if (data.configurationName != null && target.getBuildConfigurations().none { it.name == data.configurationName }) {
      problems.warnings.add(CLionExecutionBundle.message("build.configuration.is.not.found", data.configurationName!!))
    }
    return problems
  }

  /** Besides the build data, the configuration must name the program it runs. */
  @JvmStatic
  fun checkBuildAndRunData(configuration: CidrCompoundRunConfiguration): Problems {
    val problems = checkBuildData(configuration)
    if (configuration.executableData == null) problems.errors.add(CLionExecutionBundle.message("executable.is.not.specified"))
    return problems
  }
}
