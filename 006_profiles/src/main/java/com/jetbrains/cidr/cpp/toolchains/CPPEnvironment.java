package com.jetbrains.cidr.cpp.toolchains;

import com.intellij.openapi.project.Project;
import com.intellij.util.system.OS;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import com.jetbrains.cidr.system.HostMachine;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The environment of a C/C++ toolchain that builds, runs and debugs a project's targets.
 */
public class CPPEnvironment extends CidrToolEnvironment {
  private final @NotNull CPPToolchains.Toolchain myToolchain;
  private final @Nullable Project myProject;
  private final @Nullable File myProjectBaseDir;

  public CPPEnvironment(@NotNull CPPToolchains.Toolchain toolchain) {
    this(toolchain, null, null);
  }

  public CPPEnvironment(@NotNull CPPToolchains.Toolchain toolchain, @Nullable Project project, @Nullable File projectBaseDir) {
    myToolchain = toolchain;
    myProject = project;
    myProjectBaseDir = projectBaseDir;
  }

  public @NotNull CPPToolchains.Toolchain getToolchain() {
    return myToolchain;
  }

  public @NotNull CPPToolSet getToolSet() {
    return myToolchain.getToolSet();
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  public @Nullable File getProjectBaseDir() {
    return myProjectBaseDir;
  }

  @Override
  public @NotNull HostMachine getHostMachine() {
    return getToolSet().getHostMachine();
  }

  public boolean isMSVC() {
    return getToolSet().isMSVC();
  }

  /** Whether commands run in the Windows console (not a Unix-like shell of Cygwin, WSL or a remote host). */
  public boolean useWindowsConsole() {
    CPPToolSet.Kind kind = getToolSet().getKind();
    return getHostMachine().getOs() == OS.Windows && kind != CPPToolSet.Kind.CYGWIN && !kind.isRemoteLike();
  }

  /** Whether the path is absolute on the environment's machine. */
  public boolean isEnvAbsolute(@NotNull String path) {
    return getHostMachine().getOs() == OS.Windows ? new File(path).isAbsolute() : path.startsWith("/");
  }
}
