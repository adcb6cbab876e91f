package com.jetbrains.cidr.execution.build

import com.intellij.execution.RunManager
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.task.ProjectTaskManager
import com.intellij.task.impl.ProjectModelBuildTaskImpl
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper
import com.jetbrains.cidr.execution.CidrBuildTarget
import com.jetbrains.cidr.execution.CidrProjectTaskContextProvider
import com.jetbrains.cidr.execution.CidrRunConfiguration
import javax.swing.Icon

/**
 * Builds (incrementally, or again from clean) the build configuration of the selected C/C++ run configuration's
 * target; enabled when the selected configuration has one.
 */
abstract class CidrAbstractBuildTargetAction(
  private val isIncrementalBuild: Boolean,
  text: String,
  description: String?,
  icon: Icon?,
) : DumbAwareAction(text, description, icon) {
  /** The action's text for the selected configuration (null when there is none). */
  protected abstract fun buildText(configuration: RunConfiguration?): String

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val configuration = e.project?.let { selectedConfiguration(it) }
    e.presentation.text = buildText(configuration)
    e.presentation.isEnabled = configuration != null && buildConfiguration(configuration) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val configuration = selectedConfiguration(project) ?: return
    val buildConfiguration = buildConfiguration(configuration) ?: return
    ProjectTaskManager.getInstance(project).run(CidrProjectTaskContextProvider.createContext(project, e.dataContext),
                                                ProjectModelBuildTaskImpl(buildConfiguration, isIncrementalBuild))
  }

  private fun selectedConfiguration(project: Project): CidrRunConfiguration<*, *>? =
    RunManager.getInstance(project).selectedConfiguration?.configuration as? CidrRunConfiguration<*, *>

  @Suppress("UNCHECKED_CAST")
  private fun buildConfiguration(configuration: CidrRunConfiguration<*, *>): CidrBuildConfiguration? {
    val data = configuration.targetAndConfigurationData ?: return null
    val helper = configuration.helper as CidrBuildConfigurationHelper<CidrBuildConfiguration, CidrBuildTarget<CidrBuildConfiguration>>
    return helper.findConfiguration(helper.findTarget(data.target), data.configurationName)
  }
}
