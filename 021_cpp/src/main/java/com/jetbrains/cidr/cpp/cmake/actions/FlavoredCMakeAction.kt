/*
 * Base for CMake project actions tied to one flavor: update runs on a background thread and keeps
 * the inherited enabled state only if checkFlavor accepts the project for this flavor.
 */
package com.jetbrains.cidr.cpp.cmake.actions

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavor

abstract class FlavoredCMakeAction(val flavor: CMakeFlavor) : CMakeProjectAction() {

    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        super.update(e)
        e.presentation.isEnabledAndVisible = e.presentation.isEnabledAndVisible && checkFlavor(e.project, flavor)
    }
}
