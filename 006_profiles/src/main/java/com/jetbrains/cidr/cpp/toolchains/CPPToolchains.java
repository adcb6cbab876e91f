package com.jetbrains.cidr.cpp.toolchains;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.system.OS;
import com.jetbrains.cidr.cpp.toolchains.docker.DockerHelper;
import com.jetbrains.cidr.toolchains.EnvironmentProblems;
import com.jetbrains.cidr.toolchains.SettingsHandler;

import org.jdom.Element;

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
public final class CPPToolchains implements PersistentStateComponent<Element> {
  public static final String DEFAULT_TOOLCHAIN_NAME = "Default";

  /** A toolchain: its tool set, its compilers when not the tool set's own, and its debugger. */
  public static class Toolchain {
    private @NotNull String myName;
    private @NotNull CPPToolSet.Kind myToolSetKind;
    private @Nullable String myToolSetPath;
    private @NotNull CPPDebugger myDebugger;
    private @Nullable String myCustomCCompilerPath;
    private @Nullable String myCustomCXXCompilerPath;
    private @Nullable String myCustomCMakePath;
    private @Nullable String myCustomBuildToolPath;
    private @Nullable String myEnvironment;
    private @Nullable SettingsHandler myDockerSettingsHandler;

    public Toolchain(@NotNull String name, @NotNull CPPToolSet.Kind toolSetKind, @Nullable String toolSetPath, @NotNull CPPDebugger debugger) {
      myName = name;
      myToolSetKind = toolSetKind;
      myToolSetPath = toolSetPath;
      myDebugger = debugger;
    }

    public @NotNull String getName() {
      return myName;
    }

    /** The name of the default toolchain (the first one). */
    public static @Nullable String getDefault() {
      Toolchain toolchain = getInstance().getDefaultToolchain();
      return toolchain == null ? null : toolchain.getName();
    }

    /** A toolchain name as profiles keep it: trimmed, none when blank. */
    public static @Nullable String normalizeToolchainName(@Nullable String name) {
      return name == null || name.isBlank() ? null : name.trim();
    }

    /** The tool set's options (e.g. Visual Studio's architecture); the toolchains' settings here keep none. */
    public @NotNull List<CPPToolSet.Option> getToolSetOptions() {
      return List.of();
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

    /** The build tool (make, ninja) CMake is to use, when not the one it finds itself. */
    public @Nullable String getCustomBuildToolPath() {
      return myCustomBuildToolPath;
    }

    public void setCustomBuildToolPath(@Nullable String path) {
      myCustomBuildToolPath = path;
    }

    public @Nullable String getToolSetPath() {
      return myToolSetPath;
    }

    public void setToolSetPath(@Nullable String path) {
      myToolSetPath = path;
    }

    public @NotNull CPPToolSet getToolSet() {
      DockerHelper docker = myToolSetKind == CPPToolSet.Kind.DOCKER ? DockerHelper.getInstanceIfAvailable() : null;
      if (docker != null) return docker.createDockerToolSet(myToolSetKind);
      return myToolSetKind == CPPToolSet.Kind.MSVC ? new MSVC(myToolSetPath) : new CPPToolSet(myToolSetKind, myToolSetPath);
    }

    /** A Docker toolchain's daemon and image. */
    public @Nullable SettingsHandler getDockerSettingsHandler() {
      return myDockerSettingsHandler;
    }

    public void setDockerSettingsHandler(@Nullable SettingsHandler handler) {
      myDockerSettingsHandler = handler;
    }

    public @Nullable String getCustomCMakePath() {
      return myCustomCMakePath;
    }

    public void setCustomCMakePath(@Nullable String path) {
      myCustomCMakePath = path;
    }

    /** The script that sets up the toolchain's environment (sourced before its tools run), or null for none. */
    public @Nullable String getEnvironment() {
      return myEnvironment;
    }

    public void setEnvironment(@Nullable String environmentFile) {
      myEnvironment = environmentFile;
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
      copy.myCustomCMakePath = myCustomCMakePath;
      copy.myDockerSettingsHandler = myDockerSettingsHandler == null ? null : myDockerSettingsHandler.copy();
      return copy;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Toolchain that && getClass() == that.getClass() && myName.equals(that.myName) &&
             myToolSetKind == that.myToolSetKind && Objects.equals(myToolSetPath, that.myToolSetPath) &&
             myDebugger.equals(that.myDebugger) && Objects.equals(myCustomCCompilerPath, that.myCustomCCompilerPath) &&
             Objects.equals(myCustomCXXCompilerPath, that.myCustomCXXCompilerPath) &&
             Objects.equals(myCustomCMakePath, that.myCustomCMakePath) && Objects.equals(myDockerSettingsHandler, that.myDockerSettingsHandler);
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
    boolean docker = toolchain.getToolSetKind() == CPPToolSet.Kind.DOCKER && toolchain.getDockerSettingsHandler() != null &&
                     DockerHelper.getInstanceIfAvailable() != null;
    if (checkIfEnvironmentFunctional && toolchain.getToolSetKind().isRemoteLike() && !docker) {
      problems.add("Toolchain '" + toolchain.getName() + "' of kind " + toolchain.getToolSetKind().getDisplayName() + " cannot be used here");
      return null;
    }
    File baseDir = project != null && project.getBasePath() != null ? new File(project.getBasePath()) : null;
    return new CPPEnvironment(toolchain, project, baseDir);
  }

  /**
   * The environment of the toolchain of that name (the default one when the name is null) for the project folder; the
   * problems found come with the fix given (the settings that name the toolchain).
   */
  public static @Nullable CPPEnvironment createCPPEnvironment(@Nullable Project project,
                                                              @Nullable File projectDir,
                                                              @Nullable String toolchainName,
                                                              @NotNull EnvironmentProblems problems,
                                                              boolean checkIfEnvironmentFunctional,
                                                              @Nullable Runnable fix) {
    Toolchain toolchain = getInstance().getToolchainByNameOrDefault(toolchainName);
    EnvironmentProblems found = new EnvironmentProblems();
    CPPEnvironment environment = null;
    if (toolchain != null && toolchainName != null && !toolchain.getName().equals(toolchainName)) {
      found.add("Toolchain '" + toolchainName + "' is not found");
    }
    else {
      environment = createCPPEnvironment(project, toolchain, found, checkIfEnvironmentFunctional);
      if (environment != null && projectDir != null) environment = new CPPEnvironment(toolchain, project, projectDir);
    }
    for (String problem : found.getProblems()) {
      if (fix != null) problems.add(problem, fix); else problems.add(problem);
    }
    return environment;
  }

  /**
   * The toolchains as `<toolchain name toolSetKind toolSetPath debuggerKind debuggerPath cCompiler cxxCompiler cmake environment>`
   * elements, a Docker toolchain's settings inside its element.
   */
  @Override
  public @NotNull Element getState() {
    Element state = new Element("toolchains");
    for (Toolchain toolchain : myToolchains) {
      Element t = new Element("toolchain");
      set(t, "name", toolchain.getName());
      set(t, "toolSetKind", toolchain.getToolSetKind().name());
      set(t, "toolSetPath", toolchain.getToolSetPath());
      set(t, "debuggerKind", toolchain.getDebuggerKind().name());
      set(t, "debuggerPath", toolchain.getDebugger().getCustomPath());
      set(t, "cCompiler", toolchain.getCustomCCompilerPath());
      set(t, "cxxCompiler", toolchain.getCustomCXXCompilerPath());
      set(t, "cmake", toolchain.getCustomCMakePath());
      set(t, "environment", toolchain.getEnvironment());
      if (toolchain.getDockerSettingsHandler() != null) toolchain.getDockerSettingsHandler().save(t);
      state.addContent(t);
    }
    return state;
  }

  private static void set(Element element, String name, @Nullable String value) {
    if (value != null) element.setAttribute(name, value);
  }

  /**
   * Toolchains of a kind or debugger this build does not know are read as system ones with the bundled GDB; a Docker
   * toolchain's settings are read by the Docker part, when installed.
   */
  @Override
  public void loadState(@NotNull Element state) {
    List<Toolchain> toolchains = new ArrayList<>();
    for (Element t : state.getChildren("toolchain")) {
      String name = t.getAttributeValue("name");
      if (name == null) continue;
      CPPDebugger debugger = CPPDebugger.create(enumValue(CPPDebugger.Kind.class, t.getAttributeValue("debuggerKind"), CPPDebugger.Kind.BUNDLED_GDB),
                                                t.getAttributeValue("debuggerPath"));
      CPPToolSet.Kind kind = enumValue(CPPToolSet.Kind.class, t.getAttributeValue("toolSetKind"), CPPToolSet.Kind.SYSTEM);
      Toolchain toolchain = new Toolchain(name, kind, t.getAttributeValue("toolSetPath"), debugger);
      toolchain.setCustomCCompilerPath(t.getAttributeValue("cCompiler"));
      toolchain.setCustomCXXCompilerPath(t.getAttributeValue("cxxCompiler"));
      toolchain.setCustomCMakePath(t.getAttributeValue("cmake"));
      toolchain.setEnvironment(t.getAttributeValue("environment"));
      DockerHelper docker = kind == CPPToolSet.Kind.DOCKER ? DockerHelper.getInstanceIfAvailable() : null;
      if (docker != null) toolchain.setDockerSettingsHandler(docker.loadDockerSettings(t));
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
