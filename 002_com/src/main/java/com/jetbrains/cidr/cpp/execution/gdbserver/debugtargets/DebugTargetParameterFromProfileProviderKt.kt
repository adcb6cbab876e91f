/*
 * Collects the debug target parameters for a project from one of two sources, chosen by whether
 * the debug profile manager is enabled.
 */
@file:JvmName("DebugTargetParameterFromProfileProviderKt")

package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

fun Project.getDebugTargetParameters(): Collection<DebugTargetParameters> {
    val debugProfileManager = CidrDebugProfileManager.getInstance()
    // When it is enabled, mapNotNull drops profiles whose type is not a provider or whose provider
    // returns null. Otherwise the list held by DebugTargetService is returned.
    return if (debugProfileManager.isEnabled())
        debugProfileManager.getDebugProfiles(this).mapNotNull { profile ->
            (profile.type as? DebugTargetParameterFromProfileProvider)?.getDebugTargetParameters(profile)
        }
    else
        service<DebugTargetService>().debugTargetsParameters
}
