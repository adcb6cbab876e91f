/*
 * For MSVC environments, and only while the registry flag is on, sets the toolset's tools version
 * to the version that the shared compiler-to-version cache gives for the C++ compiler path in the
 * CMake configuration.
 */
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.MSVC
import com.jetbrains.cidr.cpp.toolchains.msvc.MSVCCompilerToVersionCache
import com.jetbrains.cidr.lang.CLanguageKind

class CMakeMSVCProfileEnvironmentContributor : CMakeProfileEnvironmentContributor {
  /**
   * Accepts every profile, so contribute itself decides when to act.
   */
  override fun shouldAffectProfile(cmakeProfileInfo: CMakeProfileInfo): Boolean = true

  override fun contribute(
    project: Project,
    cMakeProfileInfo: CMakeProfileInfo,
    environment: CPPEnvironment,
    cmakeConfig: CMakeConfiguration
  ) {
    if (!environment.isMSVC || !Registry.`is`("clion.msvc.detect.toolset.from.compiler")) return

    // This cast assumes that passing isMSVC means the toolset is an MSVC instance; if it is not, a
    // ClassCastException is thrown.
    val toolset = environment.toolSet as MSVC
    with(MSVCCompilerToVersionCache.getInstance()) {
      if (cmakeConfig.supportedLanguages.contains(CLanguageKind.CPP)) {
        // If there are no C++ settings, no compiler or no path, the toolset version is left
        // unchanged.
        cmakeConfig.getSettings(CLanguageKind.CPP)?.compilerExecutable?.absolutePath?.run {
          toolset.toolsVersion = getCompilerVersion(this)
        }
      }
    }

  }
}
