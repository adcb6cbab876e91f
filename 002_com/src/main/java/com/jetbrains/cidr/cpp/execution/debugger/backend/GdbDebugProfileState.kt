/*
 * Persisted GDB profile settings, tracked by BaseState delegates. The env map keeps insertion
 * order, and passSystemEnv defaults to true.
 */
package com.jetbrains.cidr.cpp.execution.debugger.backend

import com.intellij.openapi.components.BaseState

open class GdbDebugProfileState : BaseState() {
  var executable: String? by string()
  var arguments: String? by string()
  var workingDir: String? by string()
  var env: MutableMap<String, String> by linkedMap()
  var passSystemEnv: Boolean by property(true)
}
