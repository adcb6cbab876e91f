package com.jetbrains.cidr.execution.build

import com.jetbrains.cidr.execution.CidrBuildConfiguration

/**
 * One build of a build configuration: what it builds, what it does and its id.
 */
class CidrBuildEvent(val buildConfiguration: CidrBuildConfiguration, val taskType: CidrBuildTaskType, val buildId: CidrBuildId) {
  override fun toString(): String = "$taskType ${buildConfiguration.name} ($buildId)"
}
