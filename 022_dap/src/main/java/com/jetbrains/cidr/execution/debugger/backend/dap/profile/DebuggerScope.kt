/*
 * Marks whether reported debugger settings come from application or project profiles.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

enum class DebuggerScope {
    APPLICATION,
    PROJECT
}
