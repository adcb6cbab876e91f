package com.jetbrains.cidr.execution.testing.google

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.runners.ExecutionEnvironment
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.execution.CidrLauncher
import com.jetbrains.cidr.execution.testing.CidrTestCommandLineState
import com.jetbrains.cidr.execution.testing.CidrTestRunConfiguration
import com.jetbrains.cidr.execution.testing.CidrTestRunConfigurationData
import com.jetbrains.cidr.execution.testing.CidrTestRunConfigurationType

/**
 * Google Test programs: targets that link gtest or gmock (or their main libraries) run as Google Test configurations,
 * which select their tests with `--gtest_filter`; the program reports each test and the totals.
 */
class CidrGoogleTestRunConfigurationType : CidrTestRunConfigurationType(
  ID, CLionExecutionBundle.message("google.test.configuration.name"), CLionExecutionBundle.message("google.test.configuration.description")) {
  override val testLibNames: Set<String> = setOf("gtest", "gtest_main", "gmock", "gmock_main")

  override fun createTestData(configuration: CidrTestRunConfiguration): CidrTestRunConfigurationData<*> = Data(configuration)

  /** The tests to run: a `--gtest_filter` pattern (SUITE.TEST, `*` wildcards, `-` for exclusions). */
  private class Data(configuration: CidrTestRunConfiguration) : CidrTestRunConfigurationData<CidrTestRunConfiguration>(configuration) {
    override fun createState(environment: ExecutionEnvironment, launcher: CidrLauncher, testPattern: String?): CidrTestCommandLineState =
      object : CidrTestCommandLineState(environment, launcher, configuration, testPattern ?: this.testPattern) {
        override fun prepareCommandLine(commandLine: GeneralCommandLine): GeneralCommandLine {
          if (!this.testPattern.isNullOrBlank()) commandLine.addParameter("--gtest_filter=${this.testPattern}")
          return commandLine
        }
      }

    override fun cloneForConfiguration(configuration: CidrTestRunConfiguration): CidrTestRunConfigurationData<*> =
      Data(configuration).also { it.testPattern = testPattern }
  }

  companion object {
    const val ID: String = "GoogleTestRunConfigurationType"
  }
}
