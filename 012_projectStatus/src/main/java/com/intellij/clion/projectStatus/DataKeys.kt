package com.intellij.clion.projectStatus

import com.intellij.clion.projectStatus.notifications.FileProjectNotificationCacheService
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.util.Key

/**
 * Kind of the current project state.
 */
val PROJECT_STATE_KIND_KEY = Key.create<String>("cidr.project.state.kind")

/**
 * Define the list of fixes that can be applied to the problem.
 */
val PROJECT_FIXES_KEY = Key.create<ActionGroup>("cidr.project.fixes")

/**
 * Carries cached notification data; the name passed to Key.create is only a label, since keys
 * compare by instance.
 */
val PROJECT_NOTIFICATION_DATA_CACHE_KEY =
  Key.create<FileProjectNotificationCacheService.CachedNotificationData>("cidr.project.notification.data.cache")
