/*
 * Logs a usage-statistics counter event when a remote Docker runtime is created, tagged with the
 * connection type derived from the runtime account's configurator id. The platform finds the event
 * through the group returned by getGroup.
 */
package com.jetbrains.cidr.cpp.toolchains.docker.fus

import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.docker.settings.DockerConnectionType
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.toolchains.docker.CidrDockerUtil

object CidrDockerRuntimeUsageCollector : CounterUsagesCollector() {
  private val allowedConfiguratorValues = listOf(
    "DockerDefaultConnectionConfigurator",
    CidrDockerUtil.getWslConfiguratorId(),
    "DockerSshConnectionConfigurator",
    "podman"
  )
  /**
   * The group id and its version 1 together identify the event log group.
   */
  private val GROUP = EventLogGroup("cidr.docker.runtime.usage", 1)
  /**
   * A single "created" event carrying one enum field named "type" with DockerConnectionType
   * values.
   */
  private val CREATED: EventId1<DockerConnectionType> = GROUP.registerEvent("created", EventFields.Enum("type", DockerConnectionType::class.java))

  @JvmStatic
  fun logCreated(project: Project?, id: RemoteDockerRuntime) {
    // The project may be null, and the logged type comes from
    // DockerConnectionType.fromConfiguratorId applied to the account's custom configurator id.
    CREATED.log(
      project,
      DockerConnectionType.fromConfiguratorId(id.account.customConfiguratorId)
    )
  }

  override fun getGroup(): EventLogGroup = GROUP
}
