/*
 * After each CMake reload that was not canceled, run configurations are regenerated through the
 * West helper, but only when the project's CMake flavor is the West flavor.
 */
package com.intellij.clion.west

import com.intellij.clion.west.execution.WestRunConfigurationManagerHelper
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceListener
import com.jetbrains.cidr.cpp.execution.manager.CLionRunConfigurationManager

internal class WestWorkspaceListener(private val project: Project) : CMakeWorkspaceListener {
    override fun reloadingFinished(canceled: Boolean) {
        if (canceled) return
        if (CMakeProjectFlavorService.getInstance(project).flavor is CMakeWestFlavor) {
            CLionRunConfigurationManager.getInstance(project).updateRunConfigurations(WestRunConfigurationManagerHelper())
        }
    }
}
