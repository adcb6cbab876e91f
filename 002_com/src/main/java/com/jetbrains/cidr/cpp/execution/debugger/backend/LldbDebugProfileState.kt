/*
 * Persisted LLDB settings, like the GDB state without arguments, and with passSystemEnv defaulting
 * to true.
 */
package com.jetbrains.cidr.cpp.execution.debugger.backend

import com.intellij.openapi.components.BaseState

class LldbDebugProfileState : BaseState() {
  var executable: String? by string()
  var workingDir: String? by string()
  var env: MutableMap<String, String> by linkedMap()
  var passSystemEnv: Boolean by property(true)
}
