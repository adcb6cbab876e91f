/*
 * Finds the toolchain name for a resolve configuration by going from the configuration to its
 * CMake configuration, then to that configuration's profile info.
 */
package com.jetbrains.cidr.cpp.cmake.workspace.project

import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.toolchains.project.OCResolveConfigurationToolchainProvider
import com.jetbrains.cidr.cpp.toolchains.project.ToolchainQueryResult
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

class CMakeResolveConfigurationToolchainProvider : OCResolveConfigurationToolchainProvider {
  override fun getAssociatedToolchainNameInfo(configuration: OCResolveConfiguration): ToolchainQueryResult? =
    with(CMakeWorkspace.getInstance(configuration.project)) {
      // The elvis `return null` leaves the whole function when no CMake configuration matches, so
      // no result is built.
      ToolchainQueryResult(getProfileInfoFor(getCMakeConfigurationFor(configuration) ?: return null).profile.toolchainName)
    }
}
