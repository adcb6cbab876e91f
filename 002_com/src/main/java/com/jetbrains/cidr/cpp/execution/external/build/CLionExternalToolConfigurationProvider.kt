package com.jetbrains.cidr.cpp.execution.external.build

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.external.build.api.CLionExternalConfigurationProvider
import com.jetbrains.cidr.cpp.execution.external.build.runners.CLionExternalConfigurationRunner
import com.jetbrains.cidr.cpp.execution.external.build.runners.CLionExternalToolConfigurationRunner
import com.jetbrains.cidr.cpp.execution.external.build.ui.CLionExternalBuildComponent
import com.jetbrains.cidr.cpp.execution.external.build.ui.CLionExternalTargetConfigurable
import com.jetbrains.cidr.cpp.execution.external.build.ui.CLionExternalToolBuildComponent
import org.jdom.Element

/**
 * The external tool kind of build and clean steps: the step runs one of the project's external tools.
 */
class CLionExternalToolConfigurationProvider : CLionExternalConfigurationProvider {
  private val runner = CLionExternalToolConfigurationRunner()

  override val type: CLionExternalConfiguration.Type = CLionExternalConfiguration.Type.Tool

  override fun getRunner(): CLionExternalConfigurationRunner = runner

  override fun newControl(project: Project): CLionExternalConfigurationControl = CLionExternalToolConfigurationControl(project)
}

/**
 * Keeps a tool step as the action id of its tool, and edits it with a tool selector.
 */
class CLionExternalToolConfigurationControl(project: Project) : CLionExternalConfigurationControl(project) {
  override fun serialize(configuration: CLionExternalConfiguration): Element {
    val element = Element(TOOL_ELEMENT)
    (configuration as CLionExternalToolConfiguration).toolActionId?.let { element.setAttribute(ACTION_ID_ATTRIBUTE, it) }
    return element
  }

  /** Null for an element of another kind. */
  override fun deserialize(element: Element): CLionExternalConfiguration? {
    if (element.name != TOOL_ELEMENT) return null
    return CLionExternalToolConfiguration(element.getAttributeValue(ACTION_ID_ATTRIBUTE), project)
  }

  override fun getComponent(initial: CLionExternalConfiguration?,
                            parentConfigurable: CLionExternalTargetConfigurable,
                            isBuildTarget: Boolean): CLionExternalBuildComponent =
    CLionExternalToolBuildComponent(project, initial)

  private companion object {
    const val TOOL_ELEMENT = "tool"
    const val ACTION_ID_ATTRIBUTE = "actionId"
  }
}
