package com.jetbrains.cidr.cpp.cmake.console.toolwindow

/**
 * Tool window status for change a [BadgeIconSupplier] to the appropriate one
 * ([SUCCESS]/[ERROR]/[WARNING]/[NON_ACTIVE]).
 */
enum class ToolWindowIconStatus {
  /**
   * [BadgeIconSupplier.getLiveIndicatorIcon].
   */
  SUCCESS,

  /**
   * [BadgeIconSupplier.getWarningIcon].
   */
  WARNING,

  /**
   * [BadgeIconSupplier.getErrorIcon].
   */
  ERROR,

  /**
   * Plain icon without changes.
   * [BadgeIconSupplier.getOriginalIcon].
   */
  NON_ACTIVE
}
