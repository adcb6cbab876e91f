package com.jetbrains.cidr.execution.debugger.backend.dap.profile

/**
 * Non-privileged TCP ports only, up to the 16-bit maximum.
 */
private val DAP_DEBUGGER_PORT_RANGE = 1024..65535
