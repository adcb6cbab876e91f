package com.jetbrains.cidr.cpp.toolchains;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.system.OS;
import com.jetbrains.cidr.toolchains.EnvironmentProblems;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The application's C/C++ toolchains, kept in cpp.toolchains.xml. The first toolchain is the default one; with none
 * configured, one toolchain of the system's own tools is there.
 */
@Service
@State(name = "CPPToolchains", storages = @Storage("cpp.toolchains.xml"))
public final class CPPToolchains implements PersistentStateComponent<CPPToolchains.ToolchainsState> {
  public static final String DEFAULT_TOOLCHAIN_NAME = "Default";

  /** A toolchain: its tool set, its compilers when not the tool set's own, and its debugger. */
  public static class Toolchain {
    private @NotNull String myName;
    private @NotNull CPPToolSet.Kind myToolSetKind;
    private @Nullable String myToolSetPath;
    private @NotNull CPPDebugger myDebugger;
    private @Nullable String myCustomCCompilerPath;
    private @Nullable String myCustomCXXCompilerPath;

    public Toolchain(@NotNull String name, @NotNull CPPToolSet.Kind toolSetKind, @Nullable String toolSetPath, @NotNull CPPDebugger debugger) {
      myName = name;
      myToolSetKind = toolSetKind;
      myToolSetPath = toolSetPath;
      myDebugger = debugger;
    }

    public @NotNull String getName() {
      return myName;
    }

    public void setName(@NotNull String name) {
      myName = name;
    }

    public @NotNull CPPToolSet.Kind getToolSetKind() {
      return myToolSetKind;
    }

    public void setToolSetKind(@NotNull CPPToolSet.Kind kind) {
      myToolSetKind = kind;
    }

    public @Nullable String getToolSetPath() {
      return myToolSetPath;
    }

    public void setToolSetPath(@Nullable String path) {
      myToolSetPath = path;
    }

    public @NotNull CPPToolSet getToolSet() {
      return myToolSetKind == CPPToolSet.Kind.MSVC ? new MSVC(myToolSetPath) : new CPPToolSet(myToolSetKind, myToolSetPath);
    }

    public @NotNull CPPDebugger getDebugger() {
      return myDebugger;
    }

    public void setDebugger(@NotNull CPPDebugger debugger) {
      myDebugger = debugger;
    }

    public @NotNull CPPDebugger.Kind getDebuggerKind() {
      return myDebugger.getKind();
    }

    /** Whether the tool set can be debugged with the toolchain's debugger. */
    public boolean isDebuggerSupported() {
      return getToolSet().supportsDebugger(getDebuggerKind());
    }

    public @Nullable String getCustomCCompilerPath() {
      return myCustomCCompilerPath;
    }

    public void setCustomCCompilerPath(@Nullable String path) {
      myCustomCCompilerPath = path;
    }

    public @Nullable String getCustomCXXCompilerPath() {
      return myCustomCXXCompilerPath;
    }

    public void setCustomCXXCompilerPath(@Nullable String path) {
      myCustomCXXCompilerPath = path;
    }

    public @NotNull Toolchain copy() {
      Toolchain copy = new Toolchain(myName, myToolSetKind, myToolSetPath, myDebugger);
      copy.myCustomCCompilerPath = myCustomCCompilerPath;
      copy.myCustomCXXCompilerPath = myCustomCXXCompilerPath;
      return copy;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Toolchain that && getClass() == that.getClass() && myName.equals(that.myName) &&
             myToolSetKind == that.myToolSetKind && Objects.equals(myToolSetPath, that.myToolSetPath) &&
             myDebugger.equals(that.myDebugger) && Objects.equals(myCustomCCompilerPath, that.myCustomCCompilerPath) &&
             Objects.equals(myCustomCXXCompilerPath, that.myCustomCXXCompilerPath);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myName, myToolSetKind, myToolSetPath, myDebugger);
    }

    @Override
    public String toString() {
      return myName;
    }
  }

  /** The persisted form of the toolchains. */
  public static class ToolchainsState {
    public List<ToolchainState> toolchains = new ArrayList<>();
  }

  /** The persisted form of a toolchain. */
  public static class ToolchainState {
    public String name;
    public String toolSetKind;
    public String toolSetPath;
    public String debuggerKind;
    public String debuggerPath;
    public String cCompiler;
    public String cxxCompiler;
  }

  private volatile @NotNull List<Toolchain> myToolchains = List.of(systemToolchain());

  public static @NotNull CPPToolchains getInstance() {
    return ApplicationManager.getApplication().getService(CPPToolchains.class);
  }

  /** The toolchain of the system's own tools with the bundled GDB. */
  private static @NotNull Toolchain systemToolchain() {
    return new Toolchain(DEFAULT_TOOLCHAIN_NAME, CPPToolSet.Kind.SYSTEM, null, CPPDebugger.bundledGdb());
  }

  public @NotNull List<Toolchain> getToolchains() {
    return myToolchains;
  }

  /** Replaces the toolchains; an empty list brings back the system toolchain. */
  public void setToolchains(@NotNull List<Toolchain> toolchains) {
    myToolchains = toolchains.isEmpty() ? List.of(systemToolchain()) : List.copyOf(toolchains);
  }

  public @Nullable Toolchain getDefaultToolchain() {
    List<Toolchain> toolchains = myToolchains;
    return toolchains.isEmpty() ? null : toolchains.get(0);
  }

  /** The toolchain of that name; the default one when the name is null or no toolchain has it. */
  public @Nullable Toolchain getToolchainByNameOrDefault(@Nullable String name) {
    if (name != null) {
      for (Toolchain toolchain : myToolchains) {
        if (toolchain.getName().equals(name)) return toolchain;
      }
    }
    return getDefaultToolchain();
  }

  /** The system the toolchains are made for. */
  public @NotNull OS getOs() {
    return OS.CURRENT;
  }

  /**
   * The environment of a toolchain for a project; null, with the problems said, when the toolchain is missing or, when
   * asked to check it, cannot work here.
   */
  public static @Nullable CPPEnvironment createCPPEnvironment(@Nullable Project project,
                                                              @Nullable Toolchain toolchain,
                                                              @NotNull EnvironmentProblems problems,
                                                              boolean checkIfEnvironmentFunctional) {
    if (toolchain == null) {
      problems.add("No toolchain is configured");
      return null;
    }
    if (checkIfEnvironmentFunctional && toolchain.getToolSetKind().isRemoteLike()) {
      problems.add("Toolchain '" + toolchain.getName() + "' of kind " + toolchain.getToolSetKind().getDisplayName() + " cannot be used here");
      return null;
    }
    File baseDir = project != null && project.getBasePath() != null ? new File(project.getBasePath()) : null;
    return new CPPEnvironment(toolchain, project, baseDir);
  }

  @Override
  public @NotNull ToolchainsState getState() {
    ToolchainsState state = new ToolchainsState();
    for (Toolchain toolchain : myToolchains) {
      ToolchainState t = new ToolchainState();
      t.name = toolchain.getName();
      t.toolSetKind = toolchain.getToolSetKind().name();
      t.toolSetPath = toolchain.getToolSetPath();
      t.debuggerKind = toolchain.getDebuggerKind().name();
      t.debuggerPath = toolchain.getDebugger().getCustomPath();
      t.cCompiler = toolchain.getCustomCCompilerPath();
      t.cxxCompiler = toolchain.getCustomCXXCompilerPath();
      state.toolchains.add(t);
    }
    return state;
  }

  /** Toolchains of a kind or debugger this build does not know are read as system ones with the bundled GDB. */
  @Override
  public void loadState(@NotNull ToolchainsState state) {
    List<Toolchain> toolchains = new ArrayList<>();
    for (ToolchainState t : state.toolchains) {
      if (t.name == null) continue;
      CPPDebugger debugger = CPPDebugger.create(enumValue(CPPDebugger.Kind.class, t.debuggerKind, CPPDebugger.Kind.BUNDLED_GDB), t.debuggerPath);
      Toolchain toolchain = new Toolchain(t.name, enumValue(CPPToolSet.Kind.class, t.toolSetKind, CPPToolSet.Kind.SYSTEM), t.toolSetPath, debugger);
      toolchain.setCustomCCompilerPath(t.cCompiler);
      toolchain.setCustomCXXCompilerPath(t.cxxCompiler);
      toolchains.add(toolchain);
    }
    setToolchains(toolchains);
  }

  private static <E extends Enum<E>> E enumValue(Class<E> type, String name, E fallback) {
    if (name == null) return fallback;
    try {
      return Enum.valueOf(type, name);
    }
    catch (IllegalArgumentException e) {
      return fallback;
    }
  }
}
