package com.jetbrains.cidr.cpp.toolchains;

import com.intellij.openapi.project.Project;
import com.intellij.util.system.OS;
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment;
import com.jetbrains.cidr.cpp.toolchains.docker.DockerHelper;
import com.jetbrains.cidr.system.HostMachine;
import com.jetbrains.cidr.system.MappedHost;
import com.jetbrains.cidr.toolchains.SettingsHandler;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The environment of a C/C++ toolchain that builds, runs and debugs a project's targets.
 */
public class CPPEnvironment extends CidrToolEnvironment {
  /** The environment a data context's macros expand in. */
  public static final com.intellij.openapi.actionSystem.DataKey<CPPEnvironment> KEY = com.intellij.openapi.actionSystem.DataKey.create("CPPEnvironment");

  private final @NotNull CPPToolchains.Toolchain myToolchain;
  private final @Nullable Project myProject;
  private final @Nullable File myProjectBaseDir;
  private volatile @Nullable HostMachine myHostMachine;
  private final java.util.Map<String, String> myEnvironment = new java.util.LinkedHashMap<>();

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

  /** The toolchain's CMake: its own path when set, else `cmake` from PATH. */
  public @NotNull CMakeExecutableTool getCMake() {
    String path = myToolchain.getCustomCMakePath();
    return new CMakeExecutableTool(path != null && !path.isEmpty() ? path : "cmake");
  }

  /** Variables the environment's tools get beside the toolchain's (a CMake preset's, say). */
  public @NotNull java.util.Map<String, String> getEnvironment() {
    return myEnvironment;
  }

  @Override
  public void prepare(@NotNull com.intellij.execution.configurations.GeneralCommandLine commandLine, @NotNull PrepareFor prepareFor) {
    commandLine.getEnvironment().putAll(myEnvironment);
  }

  /**
   * Sets in the command line the variables that the environment script (the toolchain's) exports or changes: the script
   * is sourced by a shell whose environment is then read.
   */
  public void applyEnvironmentFromFile(@NotNull String environmentFile, @NotNull com.intellij.execution.configurations.GeneralCommandLine commandLine)
    throws com.intellij.execution.ExecutionException {
    com.intellij.execution.configurations.GeneralCommandLine source =
      new com.intellij.execution.configurations.GeneralCommandLine("/bin/sh", "-c", ". \"$0\" >/dev/null 2>&1 && env", environmentFile);
    com.intellij.execution.process.ProcessOutput output = new com.intellij.execution.process.CapturingProcessHandler(source).runProcess(60_000);
    if (output.getExitCode() != 0) {
      throw new com.intellij.execution.ExecutionException("Cannot apply the environment of " + environmentFile + ": " + output.getStderr());
    }
    for (String line : output.getStdout().split("\n")) {
      int eq = line.indexOf('=');
      if (eq <= 0) continue;
      String name = line.substring(0, eq);
      String value = line.substring(eq + 1);
      if (!value.equals(System.getenv(name))) commandLine.withEnvironment(name, value);
    }
  }

  public @Nullable Project getProject() {
    return myProject;
  }

  public @Nullable File getProjectBaseDir() {
    return myProjectBaseDir;
  }

  @Override
  public @NotNull HostMachine getHostMachine() {
    HostMachine host = myHostMachine;
    if (host == null) {
      SettingsHandler docker = myToolchain.getDockerSettingsHandler();
      DockerHelper helper = getToolSet().isDocker() && docker != null ? DockerHelper.getInstanceIfAvailable() : null;
      // a Docker toolchain's tools run in containers of its image, the project folder bound into them
      host = helper != null ? helper.createOrGetHostMachine(docker, myProjectBaseDir, myToolchain.getName(), myProject)
                            : getToolSet().getHostMachine();
      myHostMachine = host;
    }
    return host;
  }

  public boolean isMSVC() {
    return getToolSet().isMSVC();
  }

  public boolean isMinGW() {
    return getToolSet().getKind() == CPPToolSet.Kind.MINGW;
  }

  /** Whether commands run in the Windows console (not a Unix-like shell of Cygwin, WSL or a remote host). */
  public boolean useWindowsConsole() {
    CPPToolSet.Kind kind = getToolSet().getKind();
    return getHostMachine().getOs() == OS.Windows && kind != CPPToolSet.Kind.CYGWIN && !kind.isRemoteLike();
  }

  /** Whether the tools are the system's own on Windows (not MinGW, Cygwin or Visual Studio). */
  public boolean isSystemWindowsToolset() {
    return getHostMachine().getOs() == OS.Windows && getToolSet().getKind() == CPPToolSet.Kind.SYSTEM;
  }

  /** The GDB of the toolchain's debugger: the bundled one or the custom one; none for an LLDB or custom debugger. */
  public @Nullable GDB refreshAndGetGDB() {
    CPPDebugger debugger = myToolchain.getDebugger();
    return switch (debugger.getKind()) {
      case BUNDLED_GDB -> GDB.getBundledGDB(this);
      case CUSTOM_GDB -> debugger.getCustomPath() == null ? null : new GDB(debugger.getCustomPath());
      default -> null;
    };
  }

  /** Adds what keeps the toolchain's GDB from debugging: no GDB, or a GDB that is not there. */
  public void checkGDBProblems(@Nullable Project project, @NotNull com.jetbrains.cidr.toolchains.EnvironmentProblems problems) {
    GDB gdb = refreshAndGetGDB();
    if (gdb == null) {
      problems.add("Toolchain '" + myToolchain.getName() + "' has no GDB");
    }
    else if (!gdb.exists()) {
      problems.add("GDB is not found: " + gdb.getExecutablePath());
    }
  }

  /** The installer of a program this environment runs; null: it runs where it is. */
  public @Nullable com.jetbrains.cidr.execution.Installer createInstaller(@NotNull com.intellij.execution.configurations.GeneralCommandLine commandLine) {
    return null;
  }

  /** A path of the environment's machine as a local path (the same one here: nothing to copy). */
  public @Nullable String toLocalPathAndCopyIfDoesNotExist(@Nullable String envPath) {
    return envPath;
  }

  /** A path of the environment's machine, absolute or relative to the base folder, as a local path (a mapped machine's through its mapper). */
  public @NotNull String toLocalPath(@Nullable File baseDir, @NotNull String envPath) {
    File file = new File(envPath);
    if (file.isAbsolute() && getHostMachine() instanceof MappedHost mapped) return mapped.getPathMapper().convertToLocal(envPath);
    return (file.isAbsolute() || baseDir == null ? file : new File(baseDir, envPath)).getPath();
  }

  /** A path of the environment's machine as a local path. */
  public @NotNull String toLocalPath(@NotNull String envPath) {
    return toLocalPath(null, envPath);
  }

  /** An executable path as the environment resolved it: whether it names an executable file, and that file's local path. */
  public static final class ExecutablePathResult {
    public final boolean isResolvedToExecutable;
    public final @NotNull String path;

    public ExecutablePathResult(boolean isResolvedToExecutable, @NotNull String path) {
      this.isResolvedToExecutable = isResolvedToExecutable;
      this.path = path;
    }
  }

  /**
   * The local executable of a path of the environment's machine: a path with a folder is taken relative to the base
   * folder, a bare name is looked up on the PATH.
   */
  public @NotNull ExecutablePathResult resolveEnvPathToLocalExecutable(@NotNull java.nio.file.Path baseDir, @NotNull String envPath)
    throws com.intellij.execution.ExecutionException {
    return resolveEnvPathToLocalExecutable(baseDir.toFile(), envPath);
  }

  public @NotNull ExecutablePathResult resolveEnvPathToLocalExecutable(@NotNull File baseDir, @NotNull String envPath)
    throws com.intellij.execution.ExecutionException {
    if (envPath.contains("/") || envPath.contains(File.separator)) {
      File file = new File(toLocalPath(baseDir, envPath));
      return new ExecutablePathResult(file.isFile() && file.canExecute(), file.getPath());
    }
    String path = System.getenv("PATH");
    for (String dir : path == null ? new String[0] : path.split(File.pathSeparator)) {
      File file = new File(dir, envPath);
      if (file.isFile() && file.canExecute()) return new ExecutablePathResult(true, file.getPath());
    }
    return new ExecutablePathResult(false, envPath);
  }

  /** What identifies the toolchain's tools for a cache: its name, tool set kind and path, and its CMake. */
  public @NotNull String calcToolchainHash() {
    CPPToolSet toolSet = getToolSet();
    return myToolchain.getName() + "\n" + toolSet.getKind() + "\n" + toolSet.getPath() + "\n" + getCMake().getExecutablePath();
  }

  /** Whether the path is absolute on the environment's machine. */
  public boolean isEnvAbsolute(@NotNull String path) {
    return getHostMachine().getOs() == OS.Windows ? new File(path).isAbsolute() : path.startsWith("/");
  }

  /** A copy of the environment with its own toolchain (so its tool set can be changed alone). */
  public @NotNull CPPEnvironment clone() {
    CPPEnvironment copy = new CPPEnvironment(myToolchain.copy(), myProject, myProjectBaseDir);
    copy.myEnvironment.putAll(myEnvironment);
    return copy;
  }

  /** The environment's Ninja: `ninja` on the PATH of this machine; none for the remote-like tool sets. */
  public @Nullable Ninja getNinja() {
    File found = findLocalTool("ninja");
    return found == null ? null : new Ninja(found.getPath());
  }

  /** The environment's Make: `make` on the PATH of this machine; none for the remote-like tool sets. */
  public @Nullable Make getMake() {
    File found = findLocalTool("make");
    return found == null ? null : new Make(found.getPath());
  }

  private @Nullable File findLocalTool(@NotNull String name) {
    if (getToolSet().getKind().isRemoteLike()) return null;
    return com.intellij.execution.configurations.PathEnvironmentVariableUtil.findInPath(getHostMachine().getOs() == OS.Windows ? name + ".exe" : name);
  }

  /** The toolchain's CMake, with a problem added when it does not run (no version read). */
  public @NotNull CMakeExecutableTool getCMakeChecked(@Nullable Project project, @NotNull com.jetbrains.cidr.toolchains.EnvironmentProblems problems) {
    CMakeExecutableTool cmake = getCMake();
    if (cmake.readToolVersion().isUnknown()) {
      problems.add("CMake is not found or does not run: " + cmake.getExecutablePath());
    }
    return cmake;
  }
}
