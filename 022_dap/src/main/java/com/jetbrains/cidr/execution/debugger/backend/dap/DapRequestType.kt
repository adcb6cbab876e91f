package com.jetbrains.cidr.execution.debugger.backend.dap

/**
 * The request a debug adapter starts its session with.
 */
enum class DapRequestType {
  LAUNCH,
  ATTACH
}
