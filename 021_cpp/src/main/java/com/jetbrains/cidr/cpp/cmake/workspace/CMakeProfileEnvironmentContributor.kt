/*
 * Defines the extension point through which contributors adjust a profile's C++ environment from
 * its CMake configuration, with a per-profile filter and a name under which implementations are
 * registered.
 */
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment

interface CMakeProfileEnvironmentContributor {
  fun contribute(project: Project, cMakeProfileInfo: CMakeProfileInfo, environment: CPPEnvironment, cmakeConfig: CMakeConfiguration)
  fun shouldAffectProfile(cmakeProfileInfo: CMakeProfileInfo): Boolean

  companion object {
    @JvmStatic
    val EP = ExtensionPointName.create<CMakeProfileEnvironmentContributor>("com.intellij.cmake.workspace.profileEnvironmentContributor")
  }
}
