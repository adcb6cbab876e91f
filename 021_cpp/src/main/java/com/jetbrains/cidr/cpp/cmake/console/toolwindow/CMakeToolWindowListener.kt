/*
 * Resets the CMake tool window icon to the plain one when the user shows or activates that window,
 * so a warning or error badge clears once it has been seen.
 */
package com.jetbrains.cidr.cpp.cmake.console.toolwindow

import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowManagerListener
import com.intellij.openapi.wm.ex.ToolWindowManagerListener.ToolWindowManagerEventType
import com.intellij.openapi.wm.ex.ToolWindowManagerListener.ToolWindowManagerEventType.ShowToolWindow
import com.jetbrains.cidr.cpp.cmake.console.CMakeToolWindowFactory
import com.jetbrains.cidr.cpp.cmake.console.toolwindow.CMakeToolWindowCondition.ICON_IS_NOT_ACTIVE

/**
 * Tool window listener for listening to CMake tool window state changes.
 * Activates NON_ACTIVE icon if the tool window is shown or activated.
 */
class CMakeToolWindowListener : ToolWindowManagerListener {
  override fun stateChanged(
    toolWindowManager: ToolWindowManager,
    toolWindow: ToolWindow,
    changeType: ToolWindowManagerEventType,
  ) {
    // Ignores events for other windows, and for the CMake window while it is unavailable.
    if (toolWindow.id != CMakeToolWindowFactory.TOOLWINDOW_ID || !toolWindow.isAvailable) return

    if (changeType == ShowToolWindow || changeType == ToolWindowManagerEventType.ActivateToolWindow) {
      runInEdt {
        // With ICON_IS_NOT_ACTIVE, this does nothing between activateIcon and deactivateIcon, so a
        // running reload keeps its live indicator.
        CMakeToolWindowIconStatusService.getInstance(toolWindow.project).
        setStatusIf(ToolWindowIconStatus.NON_ACTIVE, ICON_IS_NOT_ACTIVE)
      }
    }
  }
}
