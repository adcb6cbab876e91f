package com.jetbrains.cidr.cpp.execution.docker

import com.intellij.execution.filters.TextConsoleBuilder
import com.intellij.openapi.application.EDT
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbWithGdbServerProcess
import com.jetbrains.cidr.execution.RunParameters
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The GDB here that connects to the debug server of a container, made on the event thread. */
internal suspend fun gdbClientProcessBlock(parameters: RunParameters, remoteParameters: CidrRemoteDebugParameters, session: XDebugSession,
                                           consoleBuilder: TextConsoleBuilder): GdbWithGdbServerProcess =
  withContext(Dispatchers.EDT) { GdbWithGdbServerProcess(parameters, remoteParameters, session, consoleBuilder) }
