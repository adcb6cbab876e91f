/*
 * Implemented by launchers that take a debug profile, which may be null.
 */
package com.jetbrains.cidr.cpp.execution

import com.intellij.cidr.debugger.profiles.CidrDebugProfile

interface CLionDebugProfileAwareLauncher {
  fun setDebugProfile(debugProfile: CidrDebugProfile<*>?)
}
