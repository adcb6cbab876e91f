/*
 * Configuration task whose only added behavior is a display name from a localized message with the
 * build configuration's name inserted; everything else comes from CidrAbstractConfigurationTask.
 */
package com.jetbrains.cidr.cpp.execution.build.tasks

import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.build.tasks.CidrAbstractConfigurationTask

class CLionInstallTaskImpl(buildConfiguration: CidrBuildConfiguration) : CidrAbstractConfigurationTask(buildConfiguration), CLionInstallTask {
  override fun getPresentableName(): String {
    return CLionExecutionBundle.message("clion.install.task.presentable.name", buildConfiguration.getName())
  }
}
