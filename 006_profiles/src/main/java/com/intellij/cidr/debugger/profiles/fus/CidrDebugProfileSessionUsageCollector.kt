package com.intellij.cidr.debugger.profiles.fus

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.ApiStatus

/**
 * Reports each debug session started with a debug profile: the profile's type and where the profile is stored.
 */
@ApiStatus.Internal
object CidrDebugProfileSessionUsageCollector : CounterUsagesCollector() {
  private val GROUP = EventLogGroup("cidr.debugger.profiles.sessions", 1)

  private val SESSION_STARTED = GROUP.registerEvent("session.started", PROFILE_TYPE, SCOPE)

  override fun getGroup(): EventLogGroup = GROUP

  fun logSessionStarted(project: Project, debugProfile: CidrDebugProfile<*>) {
    // A profile not among the project's own is an application profile.
    val projectProfiles = CidrDebugProfileManager.getInstance().getProjectDebugProfiles(project)
    val scope = when {
      projectProfiles.none { it.id == debugProfile.id } -> CidrDebugProfileScope.APPLICATION
      CidrDebugProfileManager.getInstance().getProjectDebugProfiles(project, shared = true).any { it.id == debugProfile.id } ->
        CidrDebugProfileScope.PROJECT_SHARED
      else -> CidrDebugProfileScope.PROJECT_LOCAL
    }
    SESSION_STARTED.log(debugProfile.type.id, scope)
  }
}
