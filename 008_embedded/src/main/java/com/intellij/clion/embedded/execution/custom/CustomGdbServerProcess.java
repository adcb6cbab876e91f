package com.intellij.clion.embedded.execution.custom;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.xdebugger.XDebugSession;
import com.jetbrains.cidr.cpp.execution.gdbserver.GdbWithGdbServerProcess;
import com.jetbrains.cidr.execution.RunParameters;
import com.jetbrains.cidr.execution.debugger.remote.CidrRemoteDebugParameters;

import org.jetbrains.annotations.NotNull;

/**
 * The debug process of the Embedded GDB Server configuration: GDB connected to the server the configuration starts.
 */
public class CustomGdbServerProcess extends GdbWithGdbServerProcess {
  public CustomGdbServerProcess(@NotNull RunParameters runParameters,
                                @NotNull CidrRemoteDebugParameters remoteParameters,
                                @NotNull XDebugSession session,
                                @NotNull TextConsoleBuilder consoleBuilder) throws ExecutionException {
    super(runParameters, remoteParameters, session, consoleBuilder);
  }
}
