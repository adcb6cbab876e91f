/*
 * Supplies a path-with-offset console filter only to external tool consoles that carry the enabled
 * flag. The filter is built for the toolchain named in the console's user data.
 */
package com.jetbrains.cidr.execution

import com.intellij.execution.filters.ConsoleDependentFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.execution.ui.ConsoleView
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.cidr.cpp.CLionKeys
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalToolConsoleView

class CidrPathConsoleFilterProvider : ConsoleDependentFilterProvider() {
  override fun getDefaultFilters(consoleView: ConsoleView, project: Project, scope: GlobalSearchScope): Array<Filter> {
    if (consoleView !is CLionExternalToolConsoleView) return Filter.EMPTY_ARRAY
    // A missing flag reads as null and counts as disabled; only an explicit true adds the filter.
    if (consoleView.getUserData(CLionKeys.CIDR_PATH_CONSOLE_FILTER_ENABLED) != true) return Filter.EMPTY_ARRAY
    val toolchainNameOrNull = consoleView.getUserData(CLionKeys.CLION_TOOLCHAIN_NAME)
    return arrayOf(getFilterForToolchain(toolchainNameOrNull, project))
  }
}
