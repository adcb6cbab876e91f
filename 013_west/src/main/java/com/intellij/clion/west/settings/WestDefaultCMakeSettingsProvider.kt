/*
 * Supplies a CMake settings flavor whose default settings hold only defaultWestProfile, and
 * defines the fixed profile name "West" with a check for it.
 */
package com.intellij.clion.west.settings

import com.intellij.clion.west.defaultWestProfile
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.settings.CMakeSettingsFlavorProvider

internal class WestDefaultCMakeSettingsProvider : CMakeSettingsFlavorProvider {
  object Util {
    /**
     * Uses exact, case-sensitive equality, so "west" does not match.
     */
    fun isWestProfileName(name: String) =
      name == WEST_PROFILE_NAME
  }

  companion object {
    const val WEST_PROFILE_NAME: String = "West"
  }

  override val id: String = "CMakeWestFlavor"

  override fun getDefaultCMakeSettings(project: Project): CMakeSettings.State {
    return CMakeSettings.State(false, listOf(defaultWestProfile))
  }
}
