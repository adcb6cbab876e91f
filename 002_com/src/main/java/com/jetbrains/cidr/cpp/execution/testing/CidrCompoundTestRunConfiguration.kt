/*
 * A compound run configuration that also acts as a test configuration by holding a test-data
 * object built from itself through the constructor's factory. Validation, XML reading and writing
 * each run the parent's step first and then the test data's. The suggested name comes from the
 * test data, given the target-based suggestion. Running goes through createState and a
 * CLionCompoundTestLauncher.
 */
package com.jetbrains.cidr.cpp.execution.testing

import com.intellij.execution.Executor
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RuntimeConfigurationException
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.InvalidDataException
import com.intellij.openapi.util.WriteExternalException
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundRunConfiguration
import com.jetbrains.cidr.execution.CidrConfigurationTypeBase
import com.jetbrains.cidr.execution.CidrLauncher
import com.jetbrains.cidr.execution.testing.CidrTestRunConfiguration
import com.jetbrains.cidr.execution.testing.CidrTestRunConfigurationData
import org.jdom.Element

open class CidrCompoundTestRunConfiguration(
  project: Project,
  factory: ConfigurationFactory,
  name: String,
  testDataFactory: (CidrTestRunConfiguration) -> CidrTestRunConfigurationData<*>,
) : CidrCompoundRunConfiguration(project, factory, name), CidrTestRunConfiguration {
  /**
   * Declared var so clone can replace it. The factory receives this while construction is still
   * running, so fields of subclasses are not yet set when it is called.
   */
  private var myTestData: CidrTestRunConfigurationData<*> = testDataFactory(this)

  override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> {
    // The cast requires the configuration type to be a CidrConfigurationTypeBase; any other type
    // fails with ClassCastException.
    return (type as CidrConfigurationTypeBase).createEditor(project)
  }

  override fun getTestData(): CidrTestRunConfigurationData<*> = myTestData

  override fun getState(executor: Executor, env: ExecutionEnvironment): CommandLineState? {
    return createState(env, executor, null)
  }

  override fun suggestedName(): String? {
    return myTestData.suggestedName(suggestNameForTarget())
  }


  @Throws(RuntimeConfigurationException::class)
  override fun checkConfiguration() {
    super.checkConfiguration()
    myTestData.checkData()
  }

  @Throws(InvalidDataException::class)
  override fun readExternal(element: Element) {
    super.readExternal(element)
    myTestData.readExternal(element)
  }

  @Throws(WriteExternalException::class)
  override fun writeExternal(element: Element) {
    super.writeExternal(element)
    myTestData.writeExternal(element)
  }

  override fun clone(): RunConfiguration {
    // The copy's test data is rebuilt with cloneForConfiguration, so the copy holds data created
    // for result itself.
    val result = super.clone() as CidrCompoundTestRunConfiguration
    result.myTestData = myTestData.cloneForConfiguration(result)
    return result
  }

  override fun createLauncher(environment: ExecutionEnvironment): CidrLauncher {
    return CLionCompoundTestLauncher(environment, this)
  }

  override fun getPriority(): Int = 1
}
