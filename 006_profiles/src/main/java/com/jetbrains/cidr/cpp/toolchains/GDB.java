package com.jetbrains.cidr.cpp.toolchains;

import com.intellij.execution.configurations.PathEnvironmentVariableUtil;
import org.jetbrains.annotations.NotNull;

import java.io.File;

/**
 * A GDB a toolchain debugs with: the executable. The bundled GDB is the one the machine has (found on the PATH).
 */
public final class GDB {
  private final @NotNull String myExecutablePath;

  public GDB(@NotNull String executablePath) {
    myExecutablePath = executablePath;
  }

  public @NotNull String getExecutablePath() {
    return myExecutablePath;
  }

  /** Whether the executable is there (a bare name: found on the PATH). */
  public boolean exists() {
    File file = new File(myExecutablePath);
    return file.isAbsolute() ? file.canExecute() : PathEnvironmentVariableUtil.findInPath(myExecutablePath) != null;
  }

  /** The GDB that comes with the environment's machine: the one on the PATH, else the bare name. */
  public static @NotNull GDB getBundledGDB(@NotNull CPPEnvironment environment) {
    String name = environment.getHostMachine().getOs() == com.intellij.util.system.OS.Windows ? "gdb.exe" : "gdb";
    File found = PathEnvironmentVariableUtil.findInPath(name);
    return new GDB(found != null ? found.getPath() : name);
  }

  @Override
  public String toString() {
    return myExecutablePath;
  }
}
