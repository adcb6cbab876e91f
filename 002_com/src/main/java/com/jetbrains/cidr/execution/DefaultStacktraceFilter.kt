/*
 * Runs each console line through the path filter built with no toolchain name.
 */
package com.jetbrains.cidr.execution

import com.intellij.execution.filters.Filter
import com.intellij.openapi.project.Project

class DefaultStacktraceFilter(val project: Project) : Filter {
  override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
    // A new filter is built on every call.
    return getFilterForToolchain(null, project).applyFilter(line, entireLength)
  }
}
