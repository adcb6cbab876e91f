/*
 * Declares an application-level topic that announces West profile updates and is not broadcast to
 * child buses.
 */
package com.intellij.clion.west

import com.intellij.util.messages.Topic

interface WestProjectListener {
  fun westProfileUpdated()

  companion object {
    @Topic.AppLevel
    val TOPIC: Topic<WestProjectListener> = Topic(WestProjectListener::class.java, Topic.BroadcastDirection.NONE)
  }
}
