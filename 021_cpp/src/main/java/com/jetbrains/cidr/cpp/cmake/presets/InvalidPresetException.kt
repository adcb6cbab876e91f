package com.jetbrains.cidr.cpp.cmake.presets

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.presets.problems.PresetProblem

/** A preset that can't become a profile. */
open class InvalidPresetException(val preset: Preset<*>, message: String) : PresetParsingException(message) {
  fun asProblem(project: Project) = PresetProblem(project, preset.file, message!!, preset)
}

class MissingConfigurePresetException(preset: Preset<*>) : InvalidPresetException(preset, "Build preset '${preset.name}' names no configure preset")

class IncorrectConfigurePresetException(preset: Preset<*>, configurePresetName: String)
  : InvalidPresetException(preset, "Build preset '${preset.name}' names an unknown configure preset '$configurePresetName'")

/** `$env{A}` of a preset whose environment defines A through itself, e.g. A = `$env{B}`, B = `$env{A}`. */
class CircularReferenceInMacroException(preset: Preset<*>, variable: String, underExpansion: List<String>)
  : InvalidPresetException(preset, "Preset '${preset.name}': circular reference of \$env{$variable} through ${underExpansion.joinToString(" <- ")}")

/** The problem a presets file that can't be read is reported as. */
fun FileParsingException.asProblem(project: Project) = PresetProblem(project, file, message!!)
