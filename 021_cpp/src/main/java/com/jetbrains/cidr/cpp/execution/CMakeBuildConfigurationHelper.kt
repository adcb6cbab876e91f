package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.cmake.model.CMakeTarget
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelperWithTypeMapper
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.testing.CidrTestTargetToConfigProvider

/**
 * The targets of the CMake project as its last reload left them, each with one configuration per profile, and the kind
 * of run configuration each executable target gets (mapped again after every reload).
 */
@Service(Service.Level.PROJECT)
class CMakeBuildConfigurationHelper(private val project: Project) : CidrBuildConfigurationHelperWithTypeMapper<CMakeConfiguration, CMakeTarget>() {
  @Volatile
  private var factories: Map<String, ConfigurationFactory> = emptyMap()

  override fun getTargets(): List<CMakeTarget> = CMakeWorkspace.getInstance(project).model?.targets.orEmpty()

  /** The name of the CMake project (its top `project()` call). */
  override fun getProjectName(): String = CMakeWorkspace.getInstance(project).model?.projectName ?: project.name

  /** The target's configurations, one per profile that defines it. */
  fun getConfigurations(target: CMakeTarget): List<CMakeConfiguration> = target.configurations

  /** The target's configuration in the profile of that name; null when the profile has none for it. */
  fun getConfiguration(target: CMakeTarget, profileName: String): CMakeConfiguration? =
    target.configurations.firstOrNull { it.profileName == profileName }

  /** The factory of the target's run configurations, as the last mapping chose it; a CMake application by default. */
  override fun getConfigurationFactory(target: CidrBuildTarget<*>): ConfigurationFactory =
    factories[target.name] ?: CMakeRunConfigurationType.getInstance().factory

  /**
   * Chooses the kind of run configuration of each executable target of the current model: a test framework's when the
   * target is a test program of one, else a CMake application.
   */
  fun mapTargetToConfigurationType() {
    val appFactory = CMakeRunConfigurationType.getInstance().factory
    factories = targets.filter { it.isExecutable }.associate {
      it.name to (CidrTestTargetToConfigProvider.findTestConfigurationFactory(project, it, this) ?: appFactory)
    }
  }
}
