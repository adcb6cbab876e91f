package com.jetbrains.cidr.cpp.cmake.presets

/**
 * Returns the token right after the first "--preset", or null when the flag is absent or is the
 * last element.
 */
fun List<String>.getPresetName(): String? {
  val idx = indexOf("--preset")
  return if (idx >= 0 && idx + 1 < size) get(idx + 1) else null
}
