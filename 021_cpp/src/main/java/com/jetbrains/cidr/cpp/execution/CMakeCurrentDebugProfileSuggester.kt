/*
 * Suggests a debug profile from the toolchain currently in use. That toolchain comes from the
 * CMake profile behind the active execution target, or is the default toolchain when that lookup
 * yields nothing. The first converter that is a toolchain suggester and returns a debug profile
 * for it supplies the name, type and settings. Toolchain lookups run on the IO dispatcher.
 */
package com.jetbrains.cidr.cpp.execution

import com.intellij.cidr.debugger.profiles.CidrCurrentDebugProfileSuggester
import com.intellij.cidr.debugger.profiles.CidrDebugProfileApplicationConverter
import com.intellij.cidr.debugger.profiles.ConvertedProjectDebugProfile
import com.intellij.execution.ExecutionTargetManager
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.toolchains.CLionToolchainDebugProfileSuggester
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains.Toolchain

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CMakeCurrentDebugProfileSuggester : CidrCurrentDebugProfileSuggester {
  override suspend fun getCurrentDebugProfileSuggestion(project: Project): ConvertedProjectDebugProfile? {
    val toolchain = getCurrentToolchain(project) ?: return null
    // Here `project` is the created debug profile, shadowing the parameter; `computeSafeIfAny`
    // yields the first non-null result across converters.
    val project = CidrDebugProfileApplicationConverter.EP_NAME.computeSafeIfAny {
      (it as? CLionToolchainDebugProfileSuggester)?.createDebugProfile(toolchain)
    } ?: return null
    return ConvertedProjectDebugProfile(false, project.desiredName, project.debugProfileType, project.settings)
  }

  private suspend fun getCurrentToolchain(project: Project): Toolchain? {
    return withContext(Dispatchers.IO) {
      // The default is used when the active target is not a profile target, the profile name is
      // unknown, or no toolchain bears the profile's toolchain name.
      getCurrentCMakeProfileToolchain(project) ?: CPPToolchains.getInstance().defaultToolchain
    }
  }

  private suspend fun getCurrentCMakeProfileToolchain(project: Project): Toolchain? {
    val target = ExecutionTargetManager.getInstance(project).activeTarget
    // Null here means the active target is not a CMake build profile target.
    val profileName = CMakeBuildProfileExecutionTarget.getProfileName(target) ?: return null
    val profileInfo = CMakeWorkspace.getInstance(project).getCMakeProfileInfoByName(profileName) ?: return null
    val toolchainName = profileInfo.profile.toolchainName
    return withContext(Dispatchers.IO) {
      // The match is by exact name, and the first match wins.
      CPPToolchains.getInstance().toolchains.find { it.name == toolchainName }
    }
  }
}
