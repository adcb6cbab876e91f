/*
 * Accepts only events whose build configuration is a CLionCompileFileUtil.FileDescriptor.
 */
package com.jetbrains.cidr.cpp.execution.build

import com.jetbrains.cidr.execution.build.CidrBuildEvent

class CLionCompileFileActivatorContributor : CLionBuildToolWindowActivator.Contributor {
  override fun shouldActivate(event: CidrBuildEvent): Boolean =
    event.buildConfiguration is CLionCompileFileUtil.FileDescriptor
}
