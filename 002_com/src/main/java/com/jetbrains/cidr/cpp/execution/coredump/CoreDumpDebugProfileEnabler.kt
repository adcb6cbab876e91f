/*
 * Turns on debug profiles only for core dump run configurations; any other configuration, or null,
 * gets false.
 */
package com.jetbrains.cidr.cpp.execution.coredump

import com.intellij.cidr.debugger.profiles.CidrDebugProfilesEnabler
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project

class CoreDumpDebugProfileEnabler : CidrDebugProfilesEnabler {
    override fun debugProfilesEnabled(project: Project, runConfiguration: RunConfiguration?): Boolean {
        return runConfiguration is CidrCoreDumpRunConfiguration
    }
}
