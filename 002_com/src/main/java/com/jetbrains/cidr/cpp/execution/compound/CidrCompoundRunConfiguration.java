/*
 * Run configuration whose behavior depends on the compound context of its selected build target.
 * That context is found anew on each getContext call from the current target, and it drives the
 * resolve configuration, run-target checks, build profiles and, through CidrCompoundLauncher, the
 * launch. The class persists the executable data and an optional explicit build target name next
 * to the base settings. It validates build data on check and build-and-run data before running. It
 * builds a new CidrCompoundConfigurationHelper each time getHelper is called, so target lists
 * follow the extensions present at call time.
 */
package com.jetbrains.cidr.cpp.execution.compound;

import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.jetbrains.cidr.cpp.execution.CLionRunConfiguration;
import com.jetbrains.cidr.execution.BuildTargetAndConfigurationData;
import com.jetbrains.cidr.execution.CidrBuildConfiguration;
import com.jetbrains.cidr.execution.CidrBuildTarget;
import com.jetbrains.cidr.execution.CidrCommandLineState;
import com.jetbrains.cidr.execution.CidrRunConfigurationUtil;
import com.jetbrains.cidr.execution.ExecutableData;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;

import java.util.Collections;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CidrCompoundRunConfiguration extends CLionRunConfiguration<CidrBuildConfiguration, CidrBuildTarget<CidrBuildConfiguration>> {

  /**
   * Executable chosen for running; null until set or read from saved settings.
   */
  private @Nullable ExecutableData myExecutableData;
  /**
   * Stored under the EXPLICIT_BUILD_TARGET_NAME attribute; null means the attribute is not
   * written, or was absent on read.
   */
  private @Nullable String myExplicitBuildTargetName;

  public CidrCompoundRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  @Override
  public @NotNull SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return new CidrCompoundRunConfigurationSettingsEditor(getProject(), getHelper());
  }

  @Override
  public @NotNull CidrCompoundConfigurationHelper getHelper() {
    return new CidrCompoundConfigurationHelper(getProject());
  }

  @Override
  public @Nullable ExecutableData getExecutableData() {
    return myExecutableData;
  }

  @Override
  public void setExecutableData(@Nullable ExecutableData executableData) {
    myExecutableData = executableData;
  }

  public void setExplicitBuildTargetName(@Nullable String explicitBuildTargetName) {
    myExplicitBuildTargetName = explicitBuildTargetName;
  }

  @Override
  public @Nullable String getExplicitBuildTargetName() {
    return myExplicitBuildTargetName;
  }

  @Override
  public @Nullable OCResolveConfiguration getResolveConfiguration(@NotNull ExecutionTarget target) {
    CidrCompoundConfigurationContext context = getContext();
    return context != null ? context.getResolveConfiguration(this, target) : null;
  }

  public @Nullable CidrBuildTarget<CidrBuildConfiguration> getBuildTarget() {
    CidrCompoundConfigurationHelper helper = getHelper();
    BuildTargetAndConfigurationData data = getTargetAndConfigurationData();
    // A missing target-and-configuration record is passed to findTarget as null rather than
    // short-circuiting here.
    return helper.findTarget(data == null ? null : data.target);
  }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    super.readExternal(element);
    // Fields are read after super so the base settings load first; a missing attribute leaves the
    // name null.
    myExecutableData = ExecutableData.loadExternal(element);
    myExplicitBuildTargetName = element.getAttributeValue("EXPLICIT_BUILD_TARGET_NAME");
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);
    // The version attribute is written on every save, whether or not the optional fields are
    // present.
    element.setAttribute("version", "1");
    if (myExecutableData != null) {
      myExecutableData.writeExternal(element);
    }
    if (myExplicitBuildTargetName != null) {
      element.setAttribute("EXPLICIT_BUILD_TARGET_NAME", myExplicitBuildTargetName);
    }
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    super.checkConfiguration();
    // checkConfiguration validates only build data, while checkSettingsBeforeRun below also checks
    // run data; both raise the result through throwAsConfigurationExceptions.
    CidrCompoundRunConfigurationUtil.checkBuildData(this).throwAsConfigurationExceptions();
  }

  @Override
  public void checkSettingsBeforeRun() throws RuntimeConfigurationException {
    super.checkSettingsBeforeRun();
    CidrCompoundRunConfigurationUtil.checkBuildAndRunData(this).throwAsConfigurationExceptions();
  }

  @Override
  public @Nullable CommandLineState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) {
    // A new launcher is created per execution, tying this configuration to the given environment.
    return new CidrCommandLineState(env, new CidrCompoundLauncher(env, this));
  }

  @Override
  public boolean canRunOn(@NotNull ExecutionTarget target) {
    CidrCompoundConfigurationContext context = getContext();
    if (context != null) {
      return context.canRunOn(target);
    }
    return super.canRunOn(target);
  }

  public @NotNull List<String> getBuildProfiles(@NotNull CidrCompoundConfigurationContext configurationKind) {
    CidrCompoundConfigurationContext context = getContext();
    if (context == null) return Collections.emptyList();
    // Profiles are returned only when the requested kind matches the current context by id; a
    // caller asking with a context of a different id gets an empty list even though this
    // configuration has a context.
    if (!configurationKind.getId().equals(context.getId())) return Collections.emptyList();
    CidrBuildTarget<?> target = CidrRunConfigurationUtil.getTarget(this);
    // The unchecked cast adapts the wildcard target to the parameter type that getBuildProfiles
    // expects.
    return context.getBuildProfiles(getHelper(), (CidrBuildTarget<? super CidrBuildConfiguration>)target);
  }

  public @Nullable CidrCompoundConfigurationContext getContext() {
    return CidrCompoundConfigurationContextKt.getContext(CidrRunConfigurationUtil.getTarget(this));
  }
}
