package com.jetbrains.cidr.cpp.cmake.console.toolwindow

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/**
 * Interface for predictions about the future focus on the CMake tool window.
 */
interface CMakeToolWindowFocusContributor {
  /**
   * Whether it is possible to claim focus for the CMake tool window.
   *
   * @param project current project.
   */
  fun contributeStealFocusAvailability(project: Project): Boolean

  companion object {
    val EP_NAME: ExtensionPointName<CMakeToolWindowFocusContributor> =
      ExtensionPointName.create("com.intellij.cmake.toolWindowFocusContributor")

    /**
     *  Aggregates all contributors and returns [true] if all contributors allow capturing focus.
     */
    @JvmStatic
    fun canStealFocus(project: Project): Boolean = EP_NAME.extensionList.all {
      // With no registered contributors, all() returns true, so focus may be taken by default.
      it.contributeStealFocusAvailability(project)
    }
  }
}
