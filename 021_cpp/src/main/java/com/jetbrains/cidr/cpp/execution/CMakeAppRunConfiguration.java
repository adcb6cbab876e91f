package com.jetbrains.cidr.cpp.execution;

import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.ExecutionTargetManager;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.WriteExternalException;
import com.jetbrains.cidr.cpp.cmake.model.CMakeConfiguration;
import com.jetbrains.cidr.cpp.cmake.model.CMakeTarget;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo;
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace;
import com.jetbrains.cidr.execution.BuildTargetAndConfigurationData;
import com.jetbrains.cidr.execution.CidrCommandLineState;
import com.jetbrains.cidr.execution.CidrRunConfigurationUtil;
import com.jetbrains.cidr.execution.ExecutableData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A "CMake Application" run configuration: builds its target (all targets when it names none) in the profile of the
 * execution target, then runs the program of its executable (by default the target's own).
 */
public class CMakeAppRunConfiguration extends CLionRunConfiguration<CMakeConfiguration, CMakeTarget> {
  private @Nullable ExecutableData myExecutableData;

  public CMakeAppRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  @Override
  public @NotNull CMakeBuildConfigurationHelper getHelper() {
    return CMakeRunConfigurationType.getHelper(getProject());
  }

  @Override
  public @NotNull SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return CMakeRunConfigurationType.getInstance().createEditor(getProject());
  }

  @Override
  public @Nullable ExecutableData getExecutableData() {
    return myExecutableData;
  }

  @Override
  public void setExecutableData(@Nullable ExecutableData executableData) {
    myExecutableData = executableData;
  }

  /** Whether the configuration builds all targets: it names a build configuration but no target. */
  public boolean isBuildAllTargets() {
    BuildTargetAndConfigurationData data = getTargetAndConfigurationData();
    return data != null && data.target == null;
  }

  /** The target the configuration builds, as the last reload left it. */
  public @Nullable CMakeTarget getCMakeTarget() {
    return (CMakeTarget)CidrRunConfigurationUtil.getTarget(this);
  }

  /** The names of the profiles the configuration can be built in: the loaded profiles that define its target. */
  public @NotNull List<String> getBuildProfiles() {
    CMakeTarget target = getCMakeTarget();
    List<String> names = new ArrayList<>();
    for (CMakeProfileInfo info : CMakeWorkspace.getInstance(getProject()).getProfileInfos()) {
      String name = info.getProfile().getName();
      if (target == null ? isBuildAllTargets() : getHelper().getConfiguration(target, name) != null) names.add(name);
    }
    return names;
  }

  @Override
  public @Nullable CommandLineState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) {
    return new CidrCommandLineState(env, new CMakeLauncher(env, this));
  }

  @Override
  public boolean canRunOn(@NotNull ExecutionTarget target) {
    return target instanceof CMakeBuildProfileExecutionTarget;
  }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    super.readExternal(element);
    myExecutableData = ExecutableData.loadExternal(element);
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);
    if (myExecutableData != null) myExecutableData.writeExternal(element);
  }

  /** The project's selected run configuration, when it is a CMake application. */
  public static @Nullable CMakeAppRunConfiguration getSelectedRunConfiguration(@NotNull Project project) {
    return CidrRunConfigurationUtil.getSelectedRunConfiguration(project, CMakeAppRunConfiguration.class);
  }

  /** The profile the selected CMake application runs in: its execution target. */
  public static @Nullable CMakeBuildProfileExecutionTarget getSelectedBuildProfile(@NotNull Project project) {
    CMakeAppRunConfiguration configuration = getSelectedRunConfiguration(project);
    ExecutionTargetManager manager = ExecutionTargetManager.getInstance(project);
    ExecutionTarget target = configuration != null ? manager.findTarget(configuration) : manager.getActiveTarget();
    return target instanceof CMakeBuildProfileExecutionTarget profileTarget ? profileTarget : null;
  }

  /** What the selected CMake application builds and runs in its profile. */
  public static @Nullable BuildAndRunConfigurations getSelectedBuildAndRunConfigurations(@NotNull Project project) {
    CMakeAppRunConfiguration configuration = getSelectedRunConfiguration(project);
    if (configuration == null) return null;
    return CMakeRunConfigurationUtil.getBuildAndRunConfigurations(configuration, ExecutionTargetManager.getInstance(project).findTarget(configuration));
  }

  /**
   * What a run builds and runs in one profile: the configuration of the target it builds, the configuration of the
   * target whose program it runs and that program, and the target it names for the build (none: the built target's own).
   */
  public static class BuildAndRunConfigurations extends UserDataHolderBase {
    public final @NotNull CMakeConfiguration buildConfiguration;
    public final @Nullable CMakeConfiguration runConfiguration;
    public final @Nullable File runFile;
    public final @Nullable String explicitBuildTargetName;

    public BuildAndRunConfigurations(@NotNull CMakeConfiguration buildConfiguration) {
      this(buildConfiguration, null, null, null);
    }

    public BuildAndRunConfigurations(@NotNull CMakeConfiguration buildConfiguration,
                                     @Nullable CMakeConfiguration runConfiguration,
                                     @Nullable File runFile,
                                     @Nullable String explicitBuildTargetName) {
      this.buildConfiguration = buildConfiguration;
      this.runConfiguration = runConfiguration;
      this.runFile = runFile;
      this.explicitBuildTargetName = explicitBuildTargetName;
    }
  }
}
