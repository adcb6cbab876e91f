/*
 * Bundles a CMake profile with its effective generation directory, the C++ environment built for
 * it, and every problem met while building that environment. collect builds the environment either
 * through a workspace-wide factory or from the profile's toolchain. For MSVC profiles that come
 * from presets, it applies the preset's architecture and version to the toolset, and then
 * optionally checks CMake. All these steps write into one EnvironmentProblems instance.
 * getEnvironmentSafe later turns those problems into an ExecutionException.
 */
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.execution.ExecutionException
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.actions.OpenCMakeSettingsAction
import com.jetbrains.cidr.cpp.cmake.presets.CMakePresetLoader
import com.jetbrains.cidr.cpp.cmake.presets.ConfigurePreset
import com.jetbrains.cidr.cpp.cmake.presets.PresetParsingException
import com.jetbrains.cidr.cpp.cmake.presets.getPresetName
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.MSVC
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import java.io.File
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

data class CMakeProfileInfo(
  val profile: CMakeSettings.Profile,
  val generationDir: File,
  val environment: CPPEnvironment?,
  val environmentAndCMakeProblems: EnvironmentProblems
) {
  companion object {
    @JvmStatic
    @JvmOverloads
    fun collect(
      project: Project,
      profiles: List<CMakeSettings.Profile>,
      checkIfEnvironmentFunctional: Boolean,
      workspace: CMakeWorkspace? = null
    ): List<CMakeProfileInfo> {
      // zip pairs directories and profiles by position and stops at the shorter list, so unmatched
      // profiles are dropped. The index becomes profileId, so the third profile gets 2.
      return CMakeSettings.getEffectiveProfileGenerationDirs(project, profiles, workspace).zip(profiles)
        .mapIndexed { ix, (generationDir, profile) ->
          ProgressManager.checkCanceled()
          collect(project, profile, generationDir, ix, checkIfEnvironmentFunctional, workspace)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun collect(
      project: Project,
      profile: CMakeSettings.Profile,
      effectiveGenerationDir: File,
      profileId: Int? = null,
      checkIfEnvironmentFunctional: Boolean = false,
      workspace: CMakeWorkspace? = null
    ): CMakeProfileInfo {
      // Falls back to the project's workspace when the caller passes none.
      val cmakeWorkspace = workspace ?: CMakeWorkspace.getInstance(project)
      val problems = EnvironmentProblems()
      val environmentFactory = CMakeWorkspace.environmentFactory
      // When a factory is set it replaces the toolchain lookup entirely, and it receives the same
      // problems collection.
      val cppEnv = if (environmentFactory == null) {
        // This action opens the settings at the profile's index, or at 0 when no id was given.
        val fix = Runnable { OpenCMakeSettingsAction.openProfile(project, profileId ?: 0) }
        CPPToolchains.createCPPEnvironment(
          project,
          cmakeWorkspace.getProjectDir(cmakeWorkspace.getProjectPath()).toFile(),
          profile.toolchainName,
          problems,
          checkIfEnvironmentFunctional,
          fix
        )
      }
      else environmentFactory.invoke(project, profile, problems, checkIfEnvironmentFunctional)

      // In Presets for MSVC we want to take into account specific architecture & toolset set by user
      if (cmakeWorkspace.isInitialized && profile.fromPreset && cppEnv != null && cppEnv.toolSet.isMSVC) {
        // The preset name is recovered from the profile's generation options.
        val presetName = getPresetName(CMakeSettings.getOptionsList(profile.generationOptions))
        try {
          val presetsApi = project.service<CMakePresetLoader>().loadProjectSchema()
          val preset: ConfigurePreset<*>? = presetsApi.configurePresetsMap[presetName]
          // A null archAndVersion, or a toolset that is not MSVC under as?, leaves the tools
          // version unchanged.
          preset?.archAndVersion?.let { (cppEnv.toolSet as? MSVC)?.toolsVersion = it }
        } catch (ex: PresetParsingException) {
          // Parse failures are only logged, and the environment is kept without the preset
          // adjustment.
          Logger.getInstance(CMakeProfileInfo::class.java).warn("Invalid presets state, can't apply it", ex)
        }
      }

      // The CMake check runs after any preset version is applied, and adds its findings to the
      // same problems collection.
      if (checkIfEnvironmentFunctional && cppEnv != null) {
        cppEnv.getCMakeChecked(project, problems)
      }

      return CMakeProfileInfo(profile, effectiveGenerationDir, cppEnv, problems)
    }
  }

  @Throws(ExecutionException::class)
  fun getEnvironmentSafe(alsoCheckCMake: Boolean): CPPEnvironment {
    // When CMake checking is requested, any collected problem is thrown even if the environment
    // exists; with no problem collected, the environment is returned.
    if (environment == null || alsoCheckCMake) {
      // Throws only when problems were collected. With a null environment the problems are
      // expected to explain why it is missing.
      environmentAndCMakeProblems.throwAsExecutionException()
    }
    return environment!!
  }
}
