/*
 * Debug profile state that adds an optional port, where null lets getGdbPort choose one.
 */
package com.jetbrains.cidr.cpp.execution.docker.profile

import com.jetbrains.cidr.cpp.execution.debugger.backend.GdbDebugProfileState

class RosettaGdbState : GdbDebugProfileState() {
  var port by property<Int?>(null) { it == null }
}
