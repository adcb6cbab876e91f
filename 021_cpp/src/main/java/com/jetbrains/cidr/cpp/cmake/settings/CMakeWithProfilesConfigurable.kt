package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.ShortcutSet
import com.intellij.openapi.ui.DialogPanel
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.model.CMakeModel
import com.jetbrains.cidr.cpp.cmake.model.CMakeModelConfigurationData
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsComboBox

internal val ADD_SHORTCUT: ShortcutSet = CommonShortcuts.getNewForDialogs()

/** A settings page of CMake profiles, as each profile's page sees it: the profile selected first, the toolchains' page and combo box. */
interface CMakeWithProfilesConfigurable {
  var preselectedProfile: CMakeSettings.Profile?

  /** Switches the settings dialog to the toolchains page, with that toolchain selected. */
  fun showToolchainsSettings(panel: DialogPanel, toolchainName: String?)

  fun getToolchainsCombobox(): CPPToolchainsComboBox
}

/** The first build type the last reload registered (the default ones without a reload) that no profile uses yet, else the first. */
internal fun List<CMakeModelConfigurationData>.selectNextBuildType(usedBuildTypes: List<String>): String {
  val registered = firstOrNull()?.registeredBuildTypes?.takeIf { it.isNotEmpty() } ?: CMakeModel.DEFAULT_BUILD_TYPES
  return registered.firstOrNull { it !in usedBuildTypes } ?: registered.first()
}
