/*
 * Chooses which west console filters apply to a console. For a project not yet set up for west,
 * only CMake consoles get the filter suggesting a switch to west. Otherwise, CMake consoles get
 * the west filter for their own profile, and build consoles get it for the active west profile.
 */
package com.intellij.clion.west.console

import com.intellij.build.BuildTextConsoleView
import com.intellij.clion.west.activeWestProfileName
import com.intellij.clion.west.isInitializedWestProject
import com.intellij.execution.filters.ConsoleDependentFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.cidr.cpp.cmake.console.CMakeConsoleViewImpl

class WestConsoleFilterProvider : ConsoleDependentFilterProvider() {

  override fun getDefaultFilters(consoleView: ConsoleView, project: Project, scope: GlobalSearchScope): Array<Filter> {
    if (!project.isInitializedWestProject) {
      return if (consoleView is CMakeConsoleViewImpl) arrayOf(WestSuggesterConsoleFilter(project, consoleView.profileInfo)) else emptyArray()
    }
    val filters: Array<Filter> = when (consoleView) {
      is CMakeConsoleViewImpl -> {
        // Without a profile name no filter is added, since the hints need a profile to act on.
        val profileName = consoleView.profileName ?: return emptyArray()
        arrayOf(WestConsoleFilter(project, profileName))
      }
      is BuildTextConsoleView -> {
        val profileName = project.activeWestProfileName() ?: return emptyArray()
        arrayOf(WestConsoleFilter(project, profileName))
      }
      else -> emptyArray()
    }
    return filters
  }
}
