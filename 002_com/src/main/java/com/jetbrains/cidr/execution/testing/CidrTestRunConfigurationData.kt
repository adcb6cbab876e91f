package com.jetbrains.cidr.execution.testing

import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.runners.ExecutionEnvironment
import com.jetbrains.cidr.execution.CidrLauncher
import org.jdom.Element

/**
 * The test settings of a test run configuration of one test framework: which tests run (a pattern the framework's test
 * program understands), how the program is told, and how the configuration is named after them.
 */
abstract class CidrTestRunConfigurationData<C : CidrTestRunConfiguration>(protected val configuration: C) {
  /** The pattern of the tests to run; null runs all. */
  var testPattern: String? = null

  /** The configuration's name for the tests of a target. */
  open fun suggestedName(targetName: String?): String? =
    listOfNotNull(targetName, testPattern?.takeIf { it.isNotBlank() }).joinToString(" ").ifEmpty { null }

  @Throws(RuntimeConfigurationException::class)
  open fun checkData() {
  }

  /** The state that runs the tests the pattern selects (the configuration's own when null). */
  abstract fun createState(environment: ExecutionEnvironment, launcher: CidrLauncher, testPattern: String?): CidrTestCommandLineState

  /** The same data for another configuration (a clone of this one's). */
  abstract fun cloneForConfiguration(configuration: CidrTestRunConfiguration): CidrTestRunConfigurationData<*>

  open fun readExternal(element: Element) {
    testPattern = element.getAttributeValue(TEST_PATTERN)
  }

  open fun writeExternal(element: Element) {
    testPattern?.let { element.setAttribute(TEST_PATTERN, it) }
  }

  private companion object {
    const val TEST_PATTERN = "TEST_PATTERN"
  }
}
