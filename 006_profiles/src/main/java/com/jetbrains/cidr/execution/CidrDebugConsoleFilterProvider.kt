package com.jetbrains.cidr.execution

import com.intellij.execution.filters.Filter
import com.intellij.openapi.project.Project

/** Gives the console filters of a debug session's console (file links in the program's output). */
fun interface CidrDebugConsoleFilterProvider {
  fun getFilters(project: Project): List<Filter>
}
