package com.jetbrains.cidr.execution.debugger.backend

/**
 * How to start the debugger driver of a debug session.
 */
abstract class DebuggerDriverConfiguration
