package com.jetbrains.cidr.execution.debugger.backend

/**
 * Drives one debugger process for a debug session: starts it with the command line its [DebuggerDriverConfiguration] makes.
 */
abstract class DebuggerDriver
