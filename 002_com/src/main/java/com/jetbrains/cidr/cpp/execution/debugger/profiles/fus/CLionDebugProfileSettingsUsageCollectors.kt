/*
 * Defines the fields of the debug profile settings event and turns lists of GDB and LLDB profiles
 * into aggregated event data. Each profile becomes a field list of its scope, its type id and
 * several boolean flags. Identical lists are counted, and each distinct list is passed on once
 * with its count appended. The collector calls forEachSettingsSignature once per scope, and it
 * uses APPLICATION_REPORT_INTERVAL to space out application-level reports.
 */
package com.jetbrains.cidr.cpp.execution.debugger.profiles.fus

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.cidr.debugger.profiles.fus.CidrDebugProfileScope
import com.intellij.cidr.debugger.profiles.fus.CidrDebugProfileTypeValidationRule
import com.intellij.internal.statistic.eventLog.events.BooleanEventField
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.eventLog.events.PrimitiveEventField
import com.intellij.internal.statistic.eventLog.events.StringEventField
import com.jetbrains.cidr.cpp.execution.debugger.backend.GdbDebugProfileState
import com.jetbrains.cidr.cpp.execution.debugger.backend.LldbDebugProfileState
import kotlin.time.Duration.Companion.hours

internal val PROFILE_TYPE: StringEventField = EventFields.StringValidatedByCustomRule<CidrDebugProfileTypeValidationRule>("type")
internal val SCOPE: EnumEventField<CidrDebugProfileScope> = EventFields.Enum<CidrDebugProfileScope>("scope")
internal val HAS_CUSTOM_EXECUTABLE: BooleanEventField = EventFields.Boolean(
  "has_custom_executable",
  "The user set an explicit debugger path. An empty path is the default, which resolves at runtime to the " +
                "bundled debugger or the one on PATH depending on the toolchain, so bundled-vs-PATH is not a stable " +
                "profile property."
)
internal val HAS_CUSTOM_ARGUMENTS: BooleanEventField = EventFields.Boolean("has_custom_arguments")
internal val HAS_CUSTOM_WORKING_DIR: BooleanEventField = EventFields.Boolean("has_custom_working_dir")
internal val HAS_CUSTOM_ENV: BooleanEventField = EventFields.Boolean("has_custom_env")
internal val PASS_SYSTEM_ENV: BooleanEventField = EventFields.Boolean("pass_system_env")
/**
 * Holds the number of profiles that share one signature, reported against these fixed bounds
 * rather than as an arbitrary integer.
 */
internal val PROFILE_COUNT: PrimitiveEventField<Int> =
  EventFields.BoundedInt("count", intArrayOf(0, 1, 2, 3, 5, 10, 25, 50))

/** Aggregated into one event per distinct field list, carrying the number of matching profiles. */
internal fun List<CidrDebugProfile<*>>.forEachSettingsSignature(scope: CidrDebugProfileScope,
                                                                block: (List<EventPair<*>>) -> Unit) {
  // Drops profiles with an unsupported state, then groups equal field lists. For example, three
  // GDB profiles where two share every flag produce two calls, with counts 2 and 1.
  mapNotNull { profileSettingsFields(scope, it) }
    .groupingBy { it }
    .eachCount()
    .forEach { (fields, count) -> block(fields + PROFILE_COUNT.with(count)) }
}

/**
 * Returns null for any state other than GDB or LLDB. Empty and null strings both count as not set,
 * and the environment counts as custom when it has any entry. LLDB profiles always report no
 * custom arguments.
 */
private fun profileSettingsFields(scope: CidrDebugProfileScope, profile: CidrDebugProfile<*>): List<EventPair<*>>? =
  when (val state = profile.state) {
    is GdbDebugProfileState -> listOf(
      SCOPE.with(scope),
      PROFILE_TYPE.with(profile.type.id),
      HAS_CUSTOM_EXECUTABLE.with(!state.executable.isNullOrEmpty()),
      HAS_CUSTOM_ARGUMENTS.with(!state.arguments.isNullOrEmpty()),
      HAS_CUSTOM_WORKING_DIR.with(!state.workingDir.isNullOrEmpty()),
      HAS_CUSTOM_ENV.with(state.env.isNotEmpty()),
      PASS_SYSTEM_ENV.with(state.passSystemEnv),
    )
    is LldbDebugProfileState -> listOf(
      SCOPE.with(scope),
      PROFILE_TYPE.with(profile.type.id),
      HAS_CUSTOM_EXECUTABLE.with(!state.executable.isNullOrEmpty()),
      HAS_CUSTOM_ARGUMENTS.with(false),
      HAS_CUSTOM_WORKING_DIR.with(!state.workingDir.isNullOrEmpty()),
      HAS_CUSTOM_ENV.with(state.env.isNotEmpty()),
      PASS_SYSTEM_ENV.with(state.passSystemEnv),
    )
    else -> null
  }

private const val APPLICATION_SETTINGS_REPORT_KEY = "cidr.debugger.profiles.settings.application.lastReportedMs"

/**
 * Sets the minimum spacing between application-level reports; the collector checks it before
 * logging application profiles.
 */
internal val APPLICATION_REPORT_INTERVAL = 24.hours
