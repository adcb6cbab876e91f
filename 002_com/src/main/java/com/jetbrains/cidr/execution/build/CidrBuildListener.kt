package com.jetbrains.cidr.execution.build

import com.intellij.util.messages.Topic

/**
 * Hears builds start and end, on the project's message bus.
 */
interface CidrBuildListener {
  fun beforeStarted(buildEvent: CidrBuildEvent) {}

  fun afterFinished(buildEvent: CidrBuildEvent, result: CidrBuildResult) {}

  companion object {
    @JvmField
    val TOPIC: Topic<CidrBuildListener> = Topic.create("CidrBuildListener", CidrBuildListener::class.java)
  }
}
