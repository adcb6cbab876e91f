/*
 * One-shot hierarchy listener that waits for the console component's showing state to change, then
 * removes itself and asks the console to scroll to its end.
 */
package com.jetbrains.cidr.cpp.cmake.console

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.ConsoleView

import java.awt.event.HierarchyEvent
import java.awt.event.HierarchyListener

class CMakeOutputConsoleCompanionDoLoadLogFileScrollToEndListener internal constructor(private val console: ConsoleView) : HierarchyListener {
  override fun hierarchyChanged(e: HierarchyEvent) {
    // Only the SHOWING_CHANGED bit counts; other hierarchy changes leave the listener attached.
    // The casts assume the view is both ConsoleViewImpl and CMakeConsoleViewImpl.
    if (e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L) {
      (console as ConsoleViewImpl).removeHierarchyListener(this)
      (console as CMakeConsoleViewImpl).requestScrollingToEnd()
    }
  }
}
