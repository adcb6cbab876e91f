package com.jetbrains.cidr.cpp.cmake.console.toolwindow

/**
 * Conditions for checking before the [CMakeToolWindowIconStatusService.setStatusIf] method execution.
 */
enum class CMakeToolWindowCondition {
  /**
   * Guaranteed execution.
   */
  NONE,

  /**
   * Execute only if the icon status is not active.
   */
  ICON_IS_NOT_ACTIVE,

  /**
   * Execute only if the [ToolWindow] is not visible.
   */
  TOOLWINDOW_IS_NOT_VISIBLE
}
