package com.jetbrains.cidr.cpp.execution.external.build

import com.intellij.util.messages.Topic

/**
 * Hears the project's external tools change.
 */
interface ClionProjectToolManagerListener {
  open fun toolsChanged() {}

  companion object {
    @JvmField
    val TOPIC: Topic<ClionProjectToolManagerListener> = Topic.create("ClionProjectToolManagerListener", ClionProjectToolManagerListener::class.java)
  }
}
