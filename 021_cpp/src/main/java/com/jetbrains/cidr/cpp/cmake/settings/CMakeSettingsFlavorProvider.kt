package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeSettings

/** The CMake settings a project of one flavor (its [id] is the flavor's unique id) starts with. */
interface CMakeSettingsFlavorProvider {
  val id: String

  fun getDefaultCMakeSettings(project: Project): CMakeSettings.State

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<CMakeSettingsFlavorProvider> = ExtensionPointName.create("com.intellij.clion.cmakeSettingsFlavorProvider")
  }
}
