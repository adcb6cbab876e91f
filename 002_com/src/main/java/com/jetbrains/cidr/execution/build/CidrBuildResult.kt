package com.jetbrains.cidr.execution.build

import com.intellij.openapi.ui.MessageType

/**
 * How a build ended: succeeded or cancelled, when it started (ms since the epoch), how long it took
 * (ms), its error and warning counts and the message to show.
 */
class CidrBuildResult(
  val succeeded: Boolean,
  val cancelled: Boolean,
  val startedTime: Long,
  val duration: Long,
  val errors: Int,
  val warnings: Int,
  val message: String?,
) {
  /** An error for a failed build, a warning for a cancelled one or one with warnings, else info. */
  val messageType: MessageType
    get() = when {
      !succeeded && !cancelled -> MessageType.ERROR
      errors > 0 -> MessageType.ERROR
      cancelled || warnings > 0 -> MessageType.WARNING
      else -> MessageType.INFO
    }
}
