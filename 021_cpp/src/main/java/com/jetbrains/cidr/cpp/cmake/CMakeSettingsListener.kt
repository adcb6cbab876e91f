package com.jetbrains.cidr.cpp.cmake

import com.intellij.util.messages.Topic

/** Told on the project's message bus when the CMake settings change. */
interface CMakeSettingsListener {
  fun autoReloadChanged() {}

  fun profilesChanged(old: List<CMakeSettings.Profile>, current: List<CMakeSettings.Profile>) {}

  companion object {
    @JvmField
    val TOPIC: Topic<CMakeSettingsListener> = Topic.create("CMake settings", CMakeSettingsListener::class.java)
  }
}
