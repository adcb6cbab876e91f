/*
 * Adapts the generic CLion run-configuration manager to CMake projects. It supplies the CMake
 * build helper, limits the managed settings to CMakeAppRunConfiguration, and orders them. It also
 * replaces a configuration's build profile when that profile is no longer found for its target.
 * The Startup activity listens for CMake workspace reloads; after each reload that is not
 * canceled, it remaps targets and asks CLionRunConfigurationManager to update run configurations.
 * A test-only flag allows that subscription in unit-test mode.
 */
package com.jetbrains.cidr.cpp.execution.manager

import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.impl.RunManagerImpl
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.Pair
import com.intellij.util.getApplication
import com.jetbrains.cidr.cpp.CPPLog
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.cmake.model.CMakeTarget
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceListener
import com.jetbrains.cidr.cpp.execution.CLionRunConfiguration
import com.jetbrains.cidr.cpp.execution.CMakeAppRunConfiguration
import com.jetbrains.cidr.cpp.execution.CMakeBuildConfigurationHelper
import com.jetbrains.cidr.cpp.execution.CMakeRunConfigurationType
import com.jetbrains.cidr.execution.BuildTargetAndConfigurationData
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper
import com.jetbrains.cidr.execution.CidrBuildTarget
import org.jetbrains.annotations.TestOnly
import java.util.function.Predicate

class CMakeRunConfigurationManagerHelper : CLionRunConfigurationManagerHelper {
  override fun getBuildHelper(project: Project): CidrBuildConfigurationHelper<out CidrBuildConfiguration, out CidrBuildTarget<*>> {
    return CMakeRunConfigurationType.getHelper(project)
  }

  override fun getRunConfigurationTypeFilter(): Predicate<RunnerAndConfigurationSettings> {
    return Predicate { settings: RunnerAndConfigurationSettings -> settings.configuration is CMakeAppRunConfiguration }
  }

  override fun getProjectName(project: Project): String {
    // The cast relies on getBuildHelper returning the CMake helper obtained from
    // CMakeRunConfigurationType.
    return (getBuildHelper(project) as CMakeBuildConfigurationHelper).projectName
  }

  override fun getConfigurationsComparator(): Comparator<in Pair<RunnerAndConfigurationSettings, CLionRunConfiguration<*, *>>> {
    return Comparator { c1, c2 ->
      val r: Int = super.getConfigurationsComparator().compare(c1, c2)
      // The base comparator decides first. Ties between two CMake configurations are broken by
      // isBuildAllTargets, and Boolean.compareTo puts false before true, so single-target
      // configurations sort ahead of build-all ones.
      if (r != 0) r
      else if (c1.second is CMakeAppRunConfiguration && c2.second is CMakeAppRunConfiguration) {
        val buildAllTargets = (c1.second as CMakeAppRunConfiguration).isBuildAllTargets
        val otherBuildAllTargets = (c2.second as CMakeAppRunConfiguration).isBuildAllTargets
        buildAllTargets.compareTo(otherBuildAllTargets)
      }
      else {
        // Any other pair that ties is logged, and 0 is returned, so their order is left as it is.
        CPPLog.LOG.error("Only CMakeAppRunConfiguration can get here. Should be checked in `getRunConfigurationsFilter()`")
        r
      }
    }
  }

  override fun updateBuildConfiguration(runManager: RunManagerImpl,
                                        buildHelper: CidrBuildConfigurationHelper<*, *>,
                                        settings: RunnerAndConfigurationSettings,
                                        config: CLionRunConfiguration<*, *>) {
    CPPLog.LOG.assertTrue(buildHelper is CMakeBuildConfigurationHelper)
    buildHelper as CMakeBuildConfigurationHelper
    CPPLog.LOG.assertTrue(config is CMakeAppRunConfiguration)
    config as CMakeAppRunConfiguration

    // A configuration with no target or configuration data has nothing to check, so it is left
    // untouched.
    val data = config.targetAndConfigurationData ?: return
    val isBuildAll = config.isBuildAllTargets

    // A build-all configuration has no single target, so the project's first target is used to
    // look up profiles. If the project has no targets, this is null and nothing changes.
    val cmakeTarget: CMakeTarget? = if (!isBuildAll)
      buildHelper.findTarget(data.target)
    else
      buildHelper.targets.firstOrNull()

    // The data is rewritten only when the stored configuration name no longer resolves for the
    // target. In that case it falls back to the target's default configuration.
    if (cmakeTarget != null && buildHelper.findConfiguration(cmakeTarget, data.configurationName) == null) {
      // A build-all configuration keeps a null target, so it stays build-all after the profile is
      // replaced.
      val buildTarget = if (isBuildAll) null else cmakeTarget
      val configuration = buildHelper.getDefaultConfiguration(cmakeTarget) as CMakeConfiguration
      config.setTargetAndConfigurationData(BuildTargetAndConfigurationData(buildTarget, configuration))
      runManager.fireRunConfigurationChanged(settings)
    }
  }

  class Startup : ProjectActivity {
    override suspend fun execute(project: Project) {
      // In unit-test mode the listener is registered only after setEnableInTests(true).
      if (ourEnableInTests || !getApplication().isUnitTestMode) {
        // The connection lives as long as the CMake workspace scope
        val coroutineScope = project.serviceAsync<CMakeWorkspace>().coroutineScope
        project.messageBus.connect(coroutineScope).subscribe(CMakeWorkspaceListener.TOPIC, object : CMakeWorkspaceListener {
          override fun reloadingFinished(canceled: Boolean) {
            if (canceled) return
            // The target-to-type mapping is refreshed before updateRunConfigurations, so the
            // update sees the targets from this reload.
            CMakeRunConfigurationType.getHelper(project).mapTargetToConfigurationType()
            val helper = CMakeRunConfigurationManagerHelper()
            val manager = CLionRunConfigurationManager.getInstance(project)
            manager.updateRunConfigurations(helper)
          }
        })
      }
    }
  }

  companion object {
    /**
     * It is written by tests and read from the startup coroutine, possibly on another thread.
     */
    @Volatile
    private var ourEnableInTests: Boolean = false

    @JvmStatic
    @TestOnly
    fun setEnableInTests(enableInTests: Boolean) {
      ourEnableInTests = enableInTests
    }

    @JvmStatic
    @TestOnly
    fun recreateRunConfigurations(project: Project) {
      val manager = CLionRunConfigurationManager.getInstance(project)
      // A fresh helper is passed because the helper keeps no state between calls.
      manager.recreateRunConfigurations(CMakeRunConfigurationManagerHelper())
    }
  }
}
