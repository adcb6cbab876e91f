/*
 * Debugs a core dump with the Debug executor and is enabled whenever a project is open. When the
 * project has no core dump configurations, it opens the dialog that creates and runs one.
 * Otherwise it shows a popup to choose among the existing ones.
 */
package com.jetbrains.cidr.cpp.execution.coredump

import com.intellij.execution.ExecutorRegistry
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.wm.ToolWindowId

class CidrDebugCoreDumpAction : AnAction(), DumbAware {
    override fun getActionUpdateThread(): ActionUpdateThread {
        // update only reads the project, so it can run on a background thread.
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        e.presentation.isEnabled = e.project != null
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.getData(CommonDataKeys.PROJECT) ?: return
        // Returns without doing anything if no executor is registered under the debug ID.
        val executor = ExecutorRegistry.getInstance().getExecutorById(ToolWindowId.DEBUG) ?: return
        val configurations: List<RunnerAndConfigurationSettings> = getCoreDumpRunConfigurations(project)
        if (configurations.isEmpty()) {
            createAndRunNewCoreDumpConfiguration(project, executor, e.dataContext)
        } else {
            ChooseCoreDumpPopup(project, executor, e.dataContext).show()
        }
    }
}
