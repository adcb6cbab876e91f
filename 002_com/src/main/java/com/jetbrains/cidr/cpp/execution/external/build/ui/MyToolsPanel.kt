package com.jetbrains.cidr.cpp.execution.external.build.ui

import com.intellij.openapi.project.Project
import com.intellij.tools.BaseToolManager
import com.intellij.tools.BaseToolsPanel
import com.intellij.tools.Tool
import com.jetbrains.cidr.cpp.execution.external.build.CLionProjectToolManager

/**
 * Edits the project's external tools, the ones custom build targets run.
 */
class MyToolsPanel(private val project: Project) : BaseToolsPanel<Tool>() {
  override fun getToolManager(): BaseToolManager<Tool> = CLionProjectToolManager.getInstance(project)

  override fun createTool(): Tool = Tool().apply { group = CLionProjectToolManager.DEFAULT_GROUP }

  override fun saveTools(tools: List<Tool>) {
    CLionProjectToolManager.getInstance(project).setTools(tools)
  }
}
