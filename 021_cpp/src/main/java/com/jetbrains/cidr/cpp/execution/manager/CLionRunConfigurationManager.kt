package com.jetbrains.cidr.cpp.execution.manager

import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.impl.RunManagerImpl
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.jetbrains.cidr.cpp.execution.CLionRunConfiguration
import com.jetbrains.cidr.execution.BuildTargetAndConfigurationData
import com.jetbrains.cidr.execution.BuildTargetData
import com.jetbrains.cidr.execution.ExecutableData

/**
 * Keeps a build system's run configurations in step with its targets: each executable target gets a configuration of
 * its own (named after it, running its program), the existing ones get their build configurations repaired.
 */
@Service(Service.Level.PROJECT)
class CLionRunConfigurationManager(private val project: Project) {
  /**
   * Repairs the build configurations of the helper's configurations, adds one for each executable target that none of
   * them builds (in the helper's order), and selects the first when none is selected.
   */
  @Synchronized
  fun updateRunConfigurations(helper: CLionRunConfigurationManagerHelper) {
    val runManager = RunManagerImpl.getInstanceImpl(project)
    val buildHelper = helper.getBuildHelper(project)
    val existing = runManager.allSettings.filter { helper.runConfigurationsFilter.test(it) }
    val builtTargets = HashSet<String>()
    for (settings in existing) {
      val configuration = settings.configuration as? CLionRunConfiguration<*, *> ?: continue
      helper.updateBuildConfiguration(runManager, buildHelper, settings, configuration)
      configuration.targetAndConfigurationData?.target?.let { builtTargets += it.targetName }
    }
    val projectName = helper.getProjectName(project)
    val created = helper.getBuildTargets(project).filter { it.isExecutable && it.name !in builtTargets }.map { target ->
      val settings = runManager.createConfiguration(target.name, helper.getConfigurationFactory(buildHelper, target))
      val configuration = settings.configuration as CLionRunConfiguration<*, *>
      val targetData = BuildTargetData(projectName, target.name)
      configuration.targetAndConfigurationData = BuildTargetAndConfigurationData(targetData, null)
      configuration.executableData = ExecutableData(targetData)
      Pair.create(settings, configuration)
    }
    val ordered = if (helper.canSortRunConfigurations()) created.sortedWith(helper.configurationsComparator) else created
    for (pair in ordered) {
      runManager.setUniqueNameIfNeeded(pair.first)
      runManager.addConfiguration(pair.first)
    }
    if (runManager.selectedConfiguration == null) {
      (existing + ordered.map { it.first }).firstOrNull()?.let { runManager.selectedConfiguration = it }
    }
  }

  /** Drops the helper's configurations and makes them anew from the targets. */
  @Synchronized
  fun recreateRunConfigurations(helper: CLionRunConfigurationManagerHelper) {
    val runManager = RunManagerImpl.getInstanceImpl(project)
    runManager.allSettings.filter { helper.runConfigurationsFilter.test(it) }.forEach { settings: RunnerAndConfigurationSettings ->
      runManager.removeConfiguration(settings)
    }
    updateRunConfigurations(helper)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): CLionRunConfigurationManager = project.service()
  }
}
