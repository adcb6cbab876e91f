package com.jetbrains.cidr.cpp.cmake.presets.problems

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.presets.Preset
import java.nio.file.Path

/** A presets file, or a preset of it, that could not become a profile, and why. */
class PresetProblem(val project: Project, val file: Path, val description: String, val preset: Preset<*>? = null) {
  override fun toString() = "$file: $description"
}
