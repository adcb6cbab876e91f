/*
 * Builds consoles for build output that link file paths with offsets through a filter bound to the
 * C++ environment and base directory. Each console gets a vertical toolbar of its own actions on
 * the left edge.
 */
package com.jetbrains.cidr.cpp.execution.build

import com.intellij.execution.filters.TextConsoleBuilderImpl
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.CidrPathWithOffsetConsoleFilter
import java.awt.BorderLayout
import java.io.File

internal class CLionBuildConsoleBuilder(project: Project, environment: CPPEnvironment, baseDir: File?) : TextConsoleBuilderImpl(project) {
  init {
    // The filter is registered in init, before any console is created; a null base directory is
    // passed on as a null path.
    addFilter(CidrPathWithOffsetConsoleFilter(project, environment, baseDir?.toPath()))
  }

  override fun createConsole(): ConsoleView {
    val project = project
    val scope = scope
    val consoleView = CLionBuildConsoleView(project, scope, isViewer, isUsePredefinedMessageFilter)
    val component = consoleView.component
    val toolbarActions = DefaultActionGroup()
    val actions = consoleView.createConsoleActions()
    toolbarActions.addAll(*actions)
    // Passing false makes the toolbar vertical, which suits its placement on the WEST side below.
    val toolbar = ActionManager.getInstance().createActionToolbar("CLionBuildConsole", toolbarActions, false)
    toolbar.targetComponent = component
    component.add(toolbar.component, BorderLayout.WEST)
    return consoleView
  }
}
