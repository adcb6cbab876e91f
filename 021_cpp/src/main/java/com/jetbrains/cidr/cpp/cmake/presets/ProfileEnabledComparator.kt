package com.jetbrains.cidr.cpp.cmake.presets

import com.jetbrains.cidr.cpp.cmake.CMakeSettings

/**
 * Helper comparator class to sort profiles with [enabled] profiles first, disabled last.
 */
class ProfileEnabledComparator<T> : Comparator<CMakeSettings.Profile> {

  /**
   * false sorts before true, so negating puts enabled profiles first.
   */
  override fun compare(a: CMakeSettings.Profile, b: CMakeSettings.Profile): Int =
      compareValues(!a.enabled, !b.enabled)
}
