package com.jetbrains.cidr.cpp.cmake.console.toolwindow

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.BadgeIconSupplier
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.jetbrains.cidr.cpp.cmake.console.CMakeOutputConsole
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import javax.swing.Icon

@Service(Service.Level.PROJECT)
class CMakeToolWindowIconStatusService(val project: Project) {
  /**
   * Tracks which badge was last applied; deactivateIcon reads it to decide whether to reset the
   * icon.
   */
  private var status = ToolWindowIconStatus.NON_ACTIVE
  /**
   * True only between activateIcon and deactivateIcon, and read by ICON_IS_NOT_ACTIVE; it is
   * separate from status because setStatusIf can change the badge without ending a reload.
   */
  private var active = false

  /**
   * Activates "live" icon of the [CMakeOutputConsole].
   */
  @RequiresEdt
  fun activateIcon() {
    // With no available tool window, nothing changes, not even the active flag.
    val window: ToolWindow = getToolWindow() ?: return
    this.status = ToolWindowIconStatus.SUCCESS
    setToolWindowIcon(window, BadgeIconSupplier::getLiveIndicatorIcon)
    this.active = true
  }

  /**
   * De-activates "live" icon of the [CMakeOutputConsole].
   */
  @RequiresEdt
  fun deactivateIcon() {
    val window: ToolWindow = getToolWindow() ?: return
    // A WARNING or ERROR badge stays after a reload ends while the window is hidden, so the user
    // still sees it; a visible window or a live badge is reset to the plain icon.
    if (window.isVisible() || this.status == ToolWindowIconStatus.SUCCESS) {
      this.status = ToolWindowIconStatus.NON_ACTIVE
      setToolWindowIcon(window, BadgeIconSupplier::getOriginalIcon)
    }

    // Cleared even when the icon is kept, so a later ICON_IS_NOT_ACTIVE check passes.
    this.active = false
  }

  /**
   * Sets current status for the CMake tool window if there are appropriate conditions.
   * Changes the icon of the [CMakeOutputConsole] tool window.
   *
   * For example you want to set [ToolWindowIconStatus.NON_ACTIVE] icon only if the "live" icon is not active:
   *
   * ```
   * setStatusIf(ToolWindowIconStatus.NON_ACTIVE, CMakeToolWindowCondition.ICON_IS_NOT_ACTIVE)
   * ```
   *
   * @param status status that corresponds to the appropriate
   * [ToolWindowIconStatus.ERROR]/[ToolWindowIconStatus.SUCCESS]/[ToolWindowIconStatus.WARNING]/[ToolWindowIconStatus.NON_ACTIVE] icon.
   * @param condition execute [status] change if [CMakeToolWindowCondition] fulfilled.
   */
  @RequiresEdt
  fun setStatusIf(status: ToolWindowIconStatus, condition: CMakeToolWindowCondition = CMakeToolWindowCondition.NONE) {
    // The condition is checked before the window lookup, so a failing condition never touches
    // status.
    if (evaluateCondition(condition)) {
      val window: ToolWindow = getToolWindow() ?: return
      this.status = status
      setToolWindowIcon(window) {
        when (status) {
          ToolWindowIconStatus.SUCCESS -> it.liveIndicatorIcon
          ToolWindowIconStatus.WARNING -> it.warningIcon
          ToolWindowIconStatus.ERROR -> it.errorIcon
          ToolWindowIconStatus.NON_ACTIVE -> it.originalIcon
        }
      }
    }
  }

  private fun evaluateCondition(condition: CMakeToolWindowCondition): Boolean =
    when (condition) {
      CMakeToolWindowCondition.NONE -> true
      // A missing or unavailable tool window counts as not visible.
      CMakeToolWindowCondition.TOOLWINDOW_IS_NOT_VISIBLE -> getToolWindow()?.isVisible != true
      CMakeToolWindowCondition.ICON_IS_NOT_ACTIVE -> !active
    }

  private fun getToolWindow(): ToolWindow? =
    CMakeOutputConsole.getCmakeToolWindow(project)?.run { if (isAvailable) this else null }

  private fun setToolWindowIcon(window: ToolWindow, iconSupplier: (BadgeIconSupplier) -> Icon) {
    // The badge wraps the current flavor's base icon on each call, so a flavor change is picked up
    // on the next update.
    val icon = BadgeIconSupplier(CMakeProjectFlavorService.getInstance(project).flavor.toolwindowIcon)
    window.setIcon(iconSupplier(icon))
  }

  companion object {
    fun getInstance(project: Project): CMakeToolWindowIconStatusService = project.service()
  }
}
