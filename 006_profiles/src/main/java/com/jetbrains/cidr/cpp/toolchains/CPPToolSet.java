package com.jetbrains.cidr.cpp.toolchains;

import com.jetbrains.cidr.system.HostMachine;
import com.jetbrains.cidr.system.LocalHost;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tools of a toolchain: the kind of environment they run in and the folder they come from.
 */
public class CPPToolSet {
  /** The kinds of tool sets; the remote-like ones run their tools on another machine. */
  public enum Kind {
    SYSTEM("System", false),
    MINGW("MinGW", false),
    CYGWIN("Cygwin", false),
    MSVC("Visual Studio", false),
    WSL("WSL", true),
    SSH("Remote Host", true),
    DOCKER("Docker", true);

    private final @Nls String myDisplayName;
    private final boolean myRemoteLike;

    Kind(@Nls String displayName, boolean remoteLike) {
      myDisplayName = displayName;
      myRemoteLike = remoteLike;
    }

    public @Nls @NotNull String getDisplayName() {
      return myDisplayName;
    }

    public boolean isRemoteLike() {
      return myRemoteLike;
    }
  }

  private final @NotNull Kind myKind;
  private final @Nullable String myPath;

  public CPPToolSet(@NotNull Kind kind, @Nullable String path) {
    myKind = kind;
    myPath = path;
  }

  public @NotNull Kind getKind() {
    return myKind;
  }

  /** The folder the tools come from; none for the system's own tools. */
  public @Nullable String getPath() {
    return myPath;
  }

  public boolean isMSVC() {
    return myKind == Kind.MSVC;
  }

  public boolean isCygwin() {
    return myKind == Kind.CYGWIN;
  }

  public boolean isDocker() {
    return myKind == Kind.DOCKER;
  }

  /**
   * Whether a debugger of that kind can debug the tool set's programs: LLDB only where the tools run here and are not
   * Cygwin's; GDB and custom debuggers everywhere.
   */
  public boolean supportsDebugger(@NotNull CPPDebugger.Kind kind) {
    return !kind.isLLDB() || (!myKind.isRemoteLike() && myKind != Kind.CYGWIN);
  }

  /** The separator of a path list (such as PATH) for the tool set's programs: ';' for the Windows tool sets, ':' for the others. */
  public char getPathSeparator() {
    if (myKind == Kind.MSVC || myKind == Kind.MINGW) return ';';
    return myKind == Kind.SYSTEM ? java.io.File.pathSeparatorChar : ':';
  }

  /** The machine the tools run on: this one for the tool sets that are not remote-like. */
  public @NotNull HostMachine getHostMachine() {
    return LocalHost.INSTANCE;
  }

  /**
   * The environment variables the tool set's processes need: a tool set with a folder of its own puts its bin folder in
   * PATH, before or after the inherited PATH as the policy says; the system's tools need none.
   */
  public @NotNull java.util.Map<String, String> createEnvironmentMap(@NotNull com.jetbrains.cidr.toolchains.PathPolicy policy) {
    java.util.Map<String, String> env = new java.util.HashMap<>();
    if (myPath == null || myKind.isRemoteLike()) return env;
    String bin = new java.io.File(myPath, "bin").getPath();
    String inherited = System.getenv("PATH");
    if (inherited == null || inherited.isEmpty()) env.put("PATH", bin);
    else env.put("PATH", policy == com.jetbrains.cidr.toolchains.PathPolicy.PREPEND
                         ? bin + getPathSeparator() + inherited : inherited + getPathSeparator() + bin);
    return env;
  }

  /** An option of a tool set, by name (e.g. Visual Studio's `arch`). */
  public record Option(@NotNull String name, @Nullable String value) {
  }
}
