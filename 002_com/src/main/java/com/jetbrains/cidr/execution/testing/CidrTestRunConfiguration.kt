package com.jetbrains.cidr.execution.testing

import com.intellij.execution.Executor
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.runners.ExecutionEnvironment
import com.jetbrains.cidr.execution.CidrLauncher

/**
 * A run configuration of a C/C++ test program: its test data tells which tests run and how their results show.
 */
interface CidrTestRunConfiguration : RunConfiguration {
  fun getTestData(): CidrTestRunConfigurationData<*>

  /** The launcher that starts the test program. */
  fun createLauncher(environment: ExecutionEnvironment): CidrLauncher

  /** The state of a run of the tests the pattern selects; null selects those of the configuration. */
  fun createState(environment: ExecutionEnvironment, executor: Executor, testPattern: String?): CommandLineState? =
    getTestData().createState(environment, createLauncher(environment), testPattern)
}
