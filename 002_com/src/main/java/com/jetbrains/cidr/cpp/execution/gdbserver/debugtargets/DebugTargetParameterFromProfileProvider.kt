/*
 * Lets a debug profile type turn a profile into DebugTargetParameters, or null when it has none.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.cidr.debugger.profiles.CidrDebugProfile

interface DebugTargetParameterFromProfileProvider {
    fun getDebugTargetParameters(profile: CidrDebugProfile<*>): DebugTargetParameters?
}
