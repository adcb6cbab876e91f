@file:JvmName("CidrDebugSessions")

package com.jetbrains.cidr.execution.debugger

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XSourcePosition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The session's position in the sources (this host debugs in one mode: the current position). */
fun XDebugSession.getCurrentPositionMixedModeAware(): XSourcePosition? = currentPosition

private val fallbackScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

/** The coroutine scope of the session's C/C++ debug process (ended with it). */
fun XDebugSession.getCidrCoroutineScope(): CoroutineScope = (debugProcess as? CidrDebugProcess)?.coroutineScope ?: fallbackScope
