package com.jetbrains.cidr.cpp.cmake.presets

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/**
 * Extension that handles the default CMake profiles of a project. Returns `true` when it handled them.
 */
interface CMakeDefaultProfileProvider {

  fun handleDefaultProfiles(project: Project, ignoreReload: Boolean): Boolean

  companion object {
    val EP_NAME: ExtensionPointName<CMakeDefaultProfileProvider> =
        ExtensionPointName("com.intellij.cmake.defaultProfileProvider")

    /**
     * any stops at the first provider returning true, so later providers are not called once one
     * handles the profiles.
     */
    fun handleDefaultProfiles(project: Project, ignoreReload: Boolean): Boolean =
        EP_NAME.extensionList.any { it.handleDefaultProfiles(project, ignoreReload) }
  }
}
