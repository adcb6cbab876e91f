/*
 * Supplies execution targets for west run configurations: one WestProfileExecutionTarget for each
 * active CMake profile, named after that profile. Any other configuration type gets no targets.
 */
package com.intellij.clion.west.execution

import com.intellij.execution.ExecutionTarget
import com.intellij.execution.ExecutionTargetProvider
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeSettings

internal class WestExecutionTargetProvider : ExecutionTargetProvider() {
    override fun getTargets(project: Project, configuration: RunConfiguration): List<ExecutionTarget> {
        if (configuration !is WestRunConfiguration)
            return emptyList()

        val cmakeSettings = CMakeSettings.getInstance(project)
        // Targets keep the order of activeProfiles. Duplicate profile names give duplicate
        // targets, and no active profiles gives an empty list.
        return cmakeSettings.activeProfiles.map { it.name }.map { WestProfileExecutionTarget(it) }
    }
}
