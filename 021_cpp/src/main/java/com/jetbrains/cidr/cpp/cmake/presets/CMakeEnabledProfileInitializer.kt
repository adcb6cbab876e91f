package com.jetbrains.cidr.cpp.cmake.presets

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeSettings

/** Whether a profile seen for the first time (a default profile, a newly loaded preset) starts enabled. */
object CMakeEnabledProfileInitializer {
  /** A profile naming a toolchain that does not exist starts disabled; any other keeps its own state. */
  fun applyFirst(project: Project, profile: CMakeSettings.Profile): CMakeSettings.Profile =
    if (profile.specifiesInvalidToolchain()) profile.withEnabled(false) else profile
}
