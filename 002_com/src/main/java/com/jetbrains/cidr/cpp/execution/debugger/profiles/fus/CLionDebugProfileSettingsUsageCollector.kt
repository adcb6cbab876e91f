package com.jetbrains.cidr.cpp.execution.debugger.profiles.fus

import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.cidr.debugger.profiles.fus.CidrDebugProfileScope
import com.intellij.cidr.debugger.profiles.fus.checkTimeIntervalSpacing
import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.openapi.project.Project

/**
 * Reports the settings signature of debug profiles. A profile's executable, arguments, working
 * directory and environment are only reported as whether they are set, never their values.
 */
class CLionDebugProfileSettingsUsageCollector : ProjectUsagesCollector() {
  /**
   * The group id and its version identify this event schema; changing the registered fields needs
   * a version bump.
   */
  private val group = EventLogGroup("cidr.debugger.profiles.settings", 1)

  private val profileSettingsEvent: VarargEventId = group.registerVarargEvent(
    "profile.settings",
    SCOPE, PROFILE_TYPE,
    HAS_CUSTOM_EXECUTABLE, HAS_CUSTOM_ARGUMENTS,
    HAS_CUSTOM_WORKING_DIR, HAS_CUSTOM_ENV, PASS_SYSTEM_ENV,
    PROFILE_COUNT
  )

  override fun getGroup(): EventLogGroup = group

  /**
   * Application-level profiles are logged directly from here, while project-local and
   * project-shared profiles go into the returned set.
   */
  override fun getMetrics(project: Project): Set<MetricEvent> {
    val manager = CidrDebugProfileManager.getInstance()

    // Application-level profiles are logged as state at most once per interval,
    // not returned as project metrics.
    if (checkTimeIntervalSpacing("cidr.debugger.profiles.settings.application.lastReportedMs", APPLICATION_REPORT_INTERVAL)) {
      // The application scope is logged through logState, so it reaches the log only when the
      // 24-hour interval check passes, regardless of how often metrics are collected.
      manager.getApplicationDebugProfiles().forEachSettingsSignature(CidrDebugProfileScope.APPLICATION) { fields ->
        profileSettingsEvent.logState(null, fields)
      }
    }
    return buildSet {
      manager.getProjectDebugProfiles(project, false).forEachSettingsSignature(CidrDebugProfileScope.PROJECT_LOCAL) {
        add(profileSettingsEvent.metric(it))
      }
      // The boolean argument selects shared profiles; both calls report under distinct scopes, so
      // identical signatures from the two lists never merge.
      manager.getProjectDebugProfiles(project, true).forEachSettingsSignature(CidrDebugProfileScope.PROJECT_SHARED) {
        add(profileSettingsEvent.metric(it))
      }
    }
  }
}
