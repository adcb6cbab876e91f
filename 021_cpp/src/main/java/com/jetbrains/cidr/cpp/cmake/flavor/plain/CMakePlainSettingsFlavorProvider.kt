package com.jetbrains.cidr.cpp.cmake.flavor.plain

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.settings.CMakeSettingsFlavorProvider

/** A plain CMake project starts with one Debug profile of the default toolchain, reloaded when its CMake files change. */
class CMakePlainSettingsFlavorProvider : CMakeSettingsFlavorProvider {
  override val id: String
    get() = CMakePlainProjectFlavor.INSTANCE.uniqueId

  override fun getDefaultCMakeSettings(project: Project): CMakeSettings.State = CMakeSettings.State(true, listOf(CMakeSettings.Profile()))
}
