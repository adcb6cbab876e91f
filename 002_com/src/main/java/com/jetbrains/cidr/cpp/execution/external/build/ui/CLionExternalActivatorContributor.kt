/*
 * Lets the build tool window activate for a build event only when that event's build configuration
 * is a CLionExternalBuildConfiguration.
 */
package com.jetbrains.cidr.cpp.execution.external.build.ui

import com.jetbrains.cidr.cpp.execution.build.CLionBuildToolWindowActivator
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalBuildConfiguration
import com.jetbrains.cidr.execution.build.CidrBuildEvent

class CLionExternalActivatorContributor : CLionBuildToolWindowActivator.Contributor {
  override fun shouldActivate(event: CidrBuildEvent): Boolean = (event.buildConfiguration is CLionExternalBuildConfiguration)
}
