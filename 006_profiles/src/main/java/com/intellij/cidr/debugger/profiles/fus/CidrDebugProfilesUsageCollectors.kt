/*
 * Shared fields for debug-profile usage events, plus two helpers: a throttle that keeps the last
 * report time in application properties so a key fires at most once per interval, and a per-type
 * profile count.
 */
package com.intellij.cidr.debugger.profiles.fus

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.ide.util.PropertiesComponent
import com.intellij.internal.statistic.eventLog.events.EventFields
import kotlin.collections.eachCount
import kotlin.time.Clock
import kotlin.time.Duration
import kotlin.time.Duration.Companion.hours
import kotlin.time.Instant
import org.jetbrains.annotations.ApiStatus

internal val PROFILE_TYPE = EventFields.StringValidatedByCustomRule<CidrDebugProfileTypeValidationRule>("type")

internal val SCOPE = EventFields.Enum<CidrDebugProfileScope>("scope")

internal val PROFILE_COUNT = EventFields.BoundedInt("count", intArrayOf(0, 1, 2, 3, 5, 10, 25, 50))

private const val APPLICATION_PROFILES_REPORT_KEY = "cidr.debugger.profiles.state.application.lastReportedMs"

private val APPLICATION_REPORT_INTERVAL = 24.hours

/**
 * Returns true and stores the current time under [key] if at least [duration] has passed since the stored time.
 */
@ApiStatus.Internal
fun checkTimeIntervalSpacing(key: String, duration: Duration = APPLICATION_REPORT_INTERVAL): Boolean {
  val properties = PropertiesComponent.getInstance()

  val now = Clock.System.now()
  // A missing key reads as 0, the epoch, so the first call for a key passes with the default 24
  // hours.
  val last = Instant.fromEpochMilliseconds(properties.getLong(key, 0L))
  // Example: stored 10:00, now 09:00 next day, 23h < 24h, so it returns false and keeps the stored
  // time.
  if (now - last >= duration) {
    properties.setValue(key, now.toEpochMilliseconds().toString())
    return true
  }
  return false
}

internal fun List<CidrDebugProfile<*>>.forEachTypeAndCount(block: (type: String, count: Int) -> Unit) =
  groupingBy { it.type.id }.eachCount().forEach(block)
