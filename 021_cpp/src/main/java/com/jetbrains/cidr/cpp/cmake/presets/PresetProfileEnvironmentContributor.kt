/*
 * Copies the environment of a CMake configure preset into the environment of a profile that was
 * created from a preset. The preset name is read from the profile's generation options, and the
 * preset is looked up in the project's loaded schema. Each environment value that expands without
 * error is then put into the target environment.
 */
package com.jetbrains.cidr.cpp.cmake.presets

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileEnvironmentContributor
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment

class PresetProfileEnvironmentContributor : CMakeProfileEnvironmentContributor {
  override fun shouldAffectProfile(cmakeProfileInfo: CMakeProfileInfo): Boolean {
    return false
  }

  override fun contribute(project: Project, cMakeProfileInfo: CMakeProfileInfo, environment: CPPEnvironment, cmakeConfig: CMakeConfiguration) {
    // Profiles not created from a preset are left unchanged.
    if (!cMakeProfileInfo.profile.fromPreset) return
    val presetName = CMakeSettings.getOptionsList(cMakeProfileInfo.profile.generationOptions).getPresetName() ?: return
    val preset = try {
      project.service<CMakePresetLoader>().loadProjectSchema().configurePresetsMap[presetName] ?: return
    } catch (e: PresetParsingException) {
      return
    }
    // A value whose macros fail to expand is dropped, so the other variables still arrive; putAll
    // overwrites existing keys with the same name.
    preset.environment.mapNotNull { (key, value) ->
        try {
          key to value.expand()
        } catch (_: MacroExpansionException) {
          null
        }
      }
      .let { environment.environment.putAll(it) }
  }
}
