/*
 * Points an external configuration at an IDE external tool by its action id and resolves the tool
 * through the project's tool manager on each access. Name and enabled state come from that lookup,
 * so they follow later changes to the tool list.
 */
package com.jetbrains.cidr.cpp.execution.external.build

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.tools.Tool
import com.intellij.tools.ToolsBundle

data class CLionExternalToolConfiguration(
  internal val toolActionId: String?,
  private val project: Project
) : UserDataHolderBase(), CLionExternalConfiguration {

  override val type: CLionExternalConfiguration.Type.Tool = CLionExternalConfiguration.Type.Tool

  override val name: String
    get() {
      val tool = tool
      // A missing tool still yields a readable name instead of failing.
      return if (tool == null) ToolsBundle.message("tools.unknown.external.tool") else tool.name
    }

  override val isEnabled: Boolean
    get() = tool.let { it != null && it.isEnabled() }

  /**
   * Null when the action id is null or no tool in the project's current list has that action id.
   */
  val tool: Tool?
    get() = toolActionId?.let { actionId ->
      CLionProjectToolManager.getInstance(project).getTools().find { actionId == it.actionId }
    }

  override fun copy() =
    CLionExternalToolConfiguration(toolActionId, project)
      .also { that ->
        this.copyUserDataTo(that)
        // Copies both user data and copyable data, so the new instance keeps what was stored on
        // this holder.
        this.copyCopyableDataTo(that)
      }
}
