/*
 * Debugger categories, including OTHER and INVALID_PATH as non-specific values.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

enum class DebuggerKind {
    GDB,
    LLDB_DAP,
    CODELLDB,
    LAUTERBACH,
    PROBE_RS,
    OTHER,
    INVALID_PATH
}
