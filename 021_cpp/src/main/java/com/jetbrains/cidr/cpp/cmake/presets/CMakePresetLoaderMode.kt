package com.jetbrains.cidr.cpp.cmake.presets

/** Which presets become profiles (the advanced setting `cmake.enable.cmake.presets.integration`). */
enum class CMakePresetLoaderMode {
  NONE,
  BUILD,
  CONFIGURE,
  CONFIGURE_AND_BUILD
}
