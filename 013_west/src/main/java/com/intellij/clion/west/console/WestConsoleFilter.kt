/*
 * Scans west console output line by line and attaches clickable hints to known failure messages.
 * Two of these messages span two lines, so the filter keeps flags between applyFilter calls and
 * relies on lines arriving in order. A launch failure or a missing board gets a hint that opens
 * the CMake settings of the given profile. A refusal to proceed without --force gets a hint that
 * cleans the build directory and then reloads the CMake workspace.
 */
package com.intellij.clion.west.console

import com.intellij.clion.west.CLionWestBundle
import com.intellij.clion.west.WestPluginScopeService
import com.intellij.clion.west.cleanWestBuildDirectory
import com.intellij.execution.filters.Filter
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.actions.OpenCMakeSettingsAction
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceReloadTask
import kotlinx.coroutines.launch

class WestConsoleFilter(private val project: Project,
                        private val profileName: String) : Filter {
  companion object {
    private const val FAILED_TO_LAUNCH_WEST_PART1 = "Cannot run program"
    private const val FAILED_TO_LAUNCH_WEST_PART2_WIN = "The system cannot find the file specified"
    private const val FAILED_TO_LAUNCH_WEST_PART2_UNIX = "No such file or directory"
    private const val BOARD_MISSING_CLAUSE = "BOARD is not being defined"
    private const val REFUSING_TO_PROCEED_WITHOUT_FORCE = "refusing to proceed without --force due to above error"
  }

  /**
   * Set by a line naming the missing BOARD and cleared by the very next line, which then receives
   * the settings hint.
   */
  private var boarMissingDetectedState = false
  /**
   * Set by a line saying a program cannot be run and never cleared, so that line or any later one
   * with a not-found message gets the hint.
   */
  private var failedToLaunchWestPart1DetectedState = false

  override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
    // This check comes first, so the line after the BOARD message gets the hint whatever it
    // contains and is not checked for other messages.
    if (boarMissingDetectedState) {
      boarMissingDetectedState = false
      // entireLength is the offset at the end of this line, so with entireLength 100 the
      // highlighted span is 98 to 99, near the line end.
      return createFilterResult(entireLength - 2, entireLength - 1)
    }

    if (line.contains(FAILED_TO_LAUNCH_WEST_PART1)) {
      failedToLaunchWestPart1DetectedState = true
    }
    if (failedToLaunchWestPart1DetectedState &&
        (line.contains(FAILED_TO_LAUNCH_WEST_PART2_WIN)
         || line.contains(FAILED_TO_LAUNCH_WEST_PART2_UNIX))) {
      return createFilterResult(entireLength - 2, entireLength - 1)
    }
    if (line.contains(REFUSING_TO_PROCEED_WITHOUT_FORCE)) {
      return Filter.Result(listOf(
        WestConsoleFilterClearBuildDirResultItem(project, profileName, entireLength - 2, entireLength - 1),
        Filter.ResultItem(0, 0, null)))
    }
    if (line.contains(BOARD_MISSING_CLAUSE)) {
      boarMissingDetectedState = true
    }
    return null
  }

  /**
   * Besides the settings item, the result carries an empty item at offsets 0 to 0 with no
   * hyperlink.
   */
  private fun createFilterResult(highlightStartOffset: Int, highlightEndOffset: Int): Filter.Result {
    return Filter.Result(listOf(
      WestConsoleFilterOpenSettingsResultItem(project, profileName, highlightStartOffset, highlightEndOffset),
      Filter.ResultItem(0, 0, null)))
  }

  private class WestConsoleFilterOpenSettingsResultItem(
    project: Project,
    private val profileName: String,
    highlightStartOffset: Int,
    highLightEndOffset: Int) :
    BaseConsoleFilterResultItem(
      project,
      highlightStartOffset,
      highLightEndOffset,
      CLionWestBundle.message("west.console.hint")) {

    override fun onReferenceClick() {
      OpenCMakeSettingsAction.openProfile(project, profileName)
    }
  }

  private class WestConsoleFilterClearBuildDirResultItem(
    project: Project,
    private val profileName: String,
    highlightStartOffset: Int,
    highLightEndOffset: Int) :
    BaseConsoleFilterResultItem(
      project,
      highlightStartOffset,
      highLightEndOffset,
      CLionWestBundle.message("west.console.hint.clean.build.dir")) {

    override fun onReferenceClick() {
      val service = project.service<WestPluginScopeService>()
      // Cleaning runs before the reload inside one coroutine, so the reload sees the emptied build
      // directory.
      service.coroutineScope.launch {
        cleanWestBuildDirectory(project, profileName)
        CMakeWorkspace.getInstanceAsync(project).scheduleReload(CMakeWorkspaceReloadTask())
      }
    }
  }
}
