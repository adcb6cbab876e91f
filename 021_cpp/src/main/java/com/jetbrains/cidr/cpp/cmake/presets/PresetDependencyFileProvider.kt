/*
 * Reports the CMake preset files listed by the project's CMakePresetLoader service as dependency
 * files of the project.
 */
package com.jetbrains.cidr.cpp.cmake.presets

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.model.CMakeCommonDependencyFileProvider
import java.nio.file.Path

/**
 * Provides CMakePresets.json and CMakeUserPresets.json for [Project]
 */
class PresetDependencyFileProvider: CMakeCommonDependencyFileProvider {
  /**
   * The loader's set is copied into a list, and projectDir plays no part in the result.
   */
  override fun getDependencyFiles(project: Project, projectDir: Path): List<Path> =
    project.service<CMakePresetLoader>().getPresetFiles().toList()
}
