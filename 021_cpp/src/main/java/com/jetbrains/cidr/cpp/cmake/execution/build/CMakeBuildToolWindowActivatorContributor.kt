/*
 * Tells the CLion build tool window to activate only for build events whose configuration is a
 * CMake configuration or an explicit CMake target configuration.
 */
package com.jetbrains.cidr.cpp.cmake.execution.build

import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration
import com.jetbrains.cidr.cpp.execution.CMakeExplicitTargetConfiguration
import com.jetbrains.cidr.cpp.execution.build.CLionBuildToolWindowActivator
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.build.CidrBuildEvent

class CMakeBuildToolWindowActivatorContributor : CLionBuildToolWindowActivator.Contributor {
    override fun shouldActivate(event: CidrBuildEvent): Boolean {
        // Every other value falls through to false.
        return when (event.buildConfiguration) {
            is CMakeConfiguration, is CMakeExplicitTargetConfiguration -> true
            else -> false
        }
    }
}
