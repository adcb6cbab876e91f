package com.jetbrains.cidr.cpp.toolchains;

import com.intellij.util.system.OS;
import org.jetbrains.annotations.NotNull;

/**
 * A toolchain made on the fly, not one of the configured ones: the system's own tools with a given debugger (what a
 * run configuration that names only its debugger debugs with).
 */
public final class TrivialNativeToolchain extends CPPToolchains.Toolchain {
  private TrivialNativeToolchain(@NotNull CPPDebugger debugger) {
    super("Native", CPPToolSet.Kind.SYSTEM, null, debugger);
  }

  /** The system toolchain with the bundled GDB. */
  public static @NotNull TrivialNativeToolchain createInstance() {
    return new TrivialNativeToolchain(CPPDebugger.bundledGdb());
  }

  /** The system toolchain of that OS with that debugger. */
  public static @NotNull TrivialNativeToolchain forDebugger(@NotNull CPPDebugger debugger, @NotNull OS os) {
    return new TrivialNativeToolchain(debugger);
  }
}
