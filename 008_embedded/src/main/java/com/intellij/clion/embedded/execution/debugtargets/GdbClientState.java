package com.intellij.clion.embedded.execution.debugtargets;

import com.intellij.clion.embedded.execution.debugtargets.generic.GdbState;
import com.intellij.openapi.components.BaseState;

import org.jetbrains.annotations.NotNull;

/**
 * The state of a debug profile whose debugger is a GDB client of a GDB server: its GDB settings, and the debug-target
 * parameters the launch is built from.
 */
public abstract class GdbClientState extends BaseState {
  public abstract @NotNull GdbState getGdbState();

  public abstract @NotNull DebugTargetParametersBase asDebugTargetParameters();
}
