/*
 * Connects CMake projects to the generic test run-configuration support. It counts as available
 * once the project's CMake workspace is initialized or linked. Run configurations and editors come
 * from factories the caller passes in; the editor factory gets the CMake build-configuration
 * helper. Test detection works only on executable CMake targets. Such a target counts as having a
 * test configuration when a linker flag of its default build configuration names one of the given
 * libraries as a static archive, compared without regard to case.
 */
package com.jetbrains.cidr.cpp.execution.testing

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.model.CMakeTarget
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.execution.CMakeBuildConfigurationHelper
import com.jetbrains.cidr.cpp.execution.CMakeRunConfigurationType
import com.jetbrains.cidr.cpp.execution.CMakeTargetRunConfigurationBinder
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.CidrRunConfiguration
import com.jetbrains.cidr.execution.CidrTargetRunConfigurationBinder
import com.jetbrains.cidr.execution.testing.CidrTestBuildSystemSupport
import com.jetbrains.cidr.execution.testing.CidrTestRunConfiguration
import com.jetbrains.cidr.execution.testing.CidrTestRunConfigurationData

class CMakeTestBuildSystemSupport : CidrTestBuildSystemSupport {
    override fun isAvailable(project: Project) : Boolean =
      CMakeWorkspace.getInstance(project).let { it.isInitialized || it.isLinked }

    override fun createRunConfiguration(
      project: Project,
      factory: ConfigurationFactory,
      testDataFactory: (CidrTestRunConfiguration) -> CidrTestRunConfigurationData<*>
    ): CidrRunConfiguration<out CidrBuildConfiguration, out CidrBuildTarget<*>> =
      CMakeTestRunConfiguration(project, factory, "") { testDataFactory(it) }

    override fun createEditor(
      project: Project,
      editorFactory: (CidrBuildConfigurationHelper<out CidrBuildConfiguration, out CidrBuildTarget<*>>) -> SettingsEditor<out CidrRunConfiguration<*, *>>
    ): SettingsEditor<out CidrRunConfiguration<*, *>> =
      editorFactory(CMakeRunConfigurationType.getHelper(project))

    override fun getBinder(project: Project): CidrTargetRunConfigurationBinder<*, *, *> =
      CMakeTargetRunConfigurationBinder

    override fun hasTestConfiguration(
      target: CidrBuildTarget<*>,
      helper: CidrBuildConfigurationHelper<out CidrBuildConfiguration, out CidrBuildTarget<*>>,
      testLibNames: Set<String>
    ): Boolean =
      if (testLibNames.isEmpty() || (target !is CMakeTarget) || (helper !is CMakeBuildConfigurationHelper))
        false
      else
        isTargetWithLibs(target, helper, testLibNames)

    private fun isTargetWithLibs(
      target: CMakeTarget,
      helper: CMakeBuildConfigurationHelper,
      testLibNames: Set<String>
    ): Boolean {
      if (! target.isExecutable) return false
      // A target with no default build configuration has no linker flags to inspect, so it is
      // reported as having no test configuration.
      val config = helper.getDefaultConfiguration(target) ?: return false
      return config.linkerFlags.any { flag ->
        val lowFlag = flag.lowercase()
        testLibNames.any { libName ->
          val lowLibName = libName.lowercase()
          (lowFlag.contains("lib" + lowLibName + ".a")) || lowFlag.contains(lowLibName + ".lib")
        }
      }
    }
}
