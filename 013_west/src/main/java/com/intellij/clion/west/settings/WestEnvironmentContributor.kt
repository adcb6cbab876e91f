/*
 * Declares an extension point whose implementations return extra environment variables for a
 * project, given its C/C++ toolchain environment.
 */
package com.intellij.clion.west.settings

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment

interface WestEnvironmentContributor {
  fun collectAdditionalEnvironment(
    project: Project,
    cppEnvironment: CPPEnvironment
  ): Map<String, String>

  companion object {
    // Implementations are registered under this fully qualified id.
    val EP_NAME: ExtensionPointName<WestEnvironmentContributor> =
      ExtensionPointName.create("com.intellij.clion.west.westEnvironmentContributor")
  }
}
