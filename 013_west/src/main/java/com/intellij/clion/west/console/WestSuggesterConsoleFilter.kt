/*
 * Watches CMake output of a project not yet set up for west for two-line messages saying Zephyr or
 * its BOARD could not be found, and then offers a hint to switch to west.
 */
package com.intellij.clion.west.console

import com.intellij.clion.west.isInitializedWestProject
import com.intellij.execution.filters.Filter
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo

class WestSuggesterConsoleFilter(private val project: Project,
                                 private val profileInfo: CMakeProfileInfo?) : Filter {
  companion object {
    private const val COULD_NOT_FIND1 = "Could not find a package configuration file provided by \"Zephyr\" with any"
    private const val COULD_NOT_FIND2 = "of the following names:"
    private const val BOARD_NOT_FOUND1 = "BOARD is not being defined on the CMake command-line, in the environment or"
    private const val BOARD_NOT_FOUND2 = "by the app"
  }

  /**
   * Both flags are overwritten on every line, so only the line right after a first part can
   * complete a match; for example, the Zephyr message followed by the names line triggers the
   * hint.
   */
  private var isCouldNotFind1State = false
  private var isCouldNotFind2State = false

  override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
    if (shouldDisplayHint(line)) {
      isCouldNotFind1State = false
      // Resetting is needed because the early return skips the assignments below.
      isCouldNotFind2State = false
      return Filter.Result(listOf(
        WestUseWestResultItem(project, entireLength - 2, entireLength - 1, profileInfo?.profile?.toolchainName)
      ))
    }
    isCouldNotFind1State = line.contains(COULD_NOT_FIND1)
    isCouldNotFind2State = line.contains(BOARD_NOT_FOUND1)
    return null
  }

  private fun shouldDisplayHint(line: String): Boolean {
    return ((isCouldNotFind1State && line.contains(COULD_NOT_FIND2)) ||
            (isCouldNotFind2State && line.contains(BOARD_NOT_FOUND2))) &&
           !project.isInitializedWestProject
  }
}
