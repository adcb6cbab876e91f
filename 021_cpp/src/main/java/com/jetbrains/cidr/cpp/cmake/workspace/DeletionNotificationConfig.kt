/*
 * Holds the notification group and message for a deletion notice, with an optional access-denied
 * subtitle that defaults to null.
 */
package com.jetbrains.cidr.cpp.cmake.workspace

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
data class DeletionNotificationConfig(
  val notificationGroupId: String,
  val notificationMessage: String,
  val accessDeniedSubtitle: String? = null,
)
