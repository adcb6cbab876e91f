package com.jetbrains.cidr.cpp.cmake.presets

import java.nio.file.Path

/** The text of a presets file (comments taken out) and the file it came from. */
interface PresetContent {
  val file: Path
  val data: String
}
