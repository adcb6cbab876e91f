/*
 * Lets plugins add files that a CMake project depends on: each implementation registered under the
 * extension point returns paths for a project directory.
 */
package com.jetbrains.cidr.cpp.cmake.model

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import java.nio.file.Path
import kotlin.jvm.JvmStatic

interface CMakeCommonDependencyFileProvider {
  fun getDependencyFiles(project: Project, projectDir: Path): List<Path>

  companion object {
    private val EP: ExtensionPointName<CMakeCommonDependencyFileProvider> = ExtensionPointName.create("com.intellij.cmake.commonDependencyFileProvider")

    @JvmStatic
    fun getCommonDependencyFiles(project: Project, projectDir: Path): List<Path> {
      // Results are concatenated in extension order, and duplicates across providers are kept.
      return EP.extensionList.flatMap { provider -> provider.getDependencyFiles(project, projectDir) }
    }
  }
}
