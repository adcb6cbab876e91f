package com.jetbrains.cidr.execution;

import com.intellij.execution.CommonProgramRunConfigurationParameters;
import com.intellij.execution.ExecutionTarget;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.LocatableConfigurationBase;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A C/C++ run configuration: the build target and build configuration it builds, the program it runs with its
 * arguments, working directory and environment variables, and the launcher that starts it.
 */
public abstract class CidrRunConfiguration<BC extends CidrBuildConfiguration, TARGET extends CidrBuildTarget<BC>>
  extends LocatableConfigurationBase<Object> implements CidrRunProfile, CommonProgramRunConfigurationParameters, CidrExecutableDataHolder {

  private static final String PROJECT_NAME = "PROJECT_NAME";
  private static final String TARGET_NAME = "TARGET_NAME";
  private static final String CONFIG_NAME = "CONFIG_NAME";
  private static final String PROGRAM_PARAMS = "PROGRAM_PARAMS";
  private static final String WORKING_DIR = "WORKING_DIR";
  private static final String PASS_PARENT_ENVS = "PASS_PARENT_ENVS_2";

  private @Nullable BuildTargetAndConfigurationData myTargetAndConfigurationData;
  private @Nullable String myProgramParameters;
  private @Nullable String myWorkingDirectory;
  private @NotNull Map<String, String> myEnvs = new LinkedHashMap<>();
  private boolean myPassParentEnvs = true;

  protected CidrRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  public abstract @NotNull CidrBuildConfigurationHelper<BC, TARGET> getHelper();

  public @Nullable BuildTargetAndConfigurationData getTargetAndConfigurationData() {
    return myTargetAndConfigurationData;
  }

  public void setTargetAndConfigurationData(@Nullable BuildTargetAndConfigurationData data) {
    myTargetAndConfigurationData = data;
  }

  /** The name a new configuration of the selected target gets. */
  public @Nullable String suggestedName() {
    return suggestNameForTarget();
  }

  public @Nullable String suggestNameForTarget() {
    BuildTargetAndConfigurationData data = myTargetAndConfigurationData;
    return data == null || data.target == null ? null : data.target.targetName;
  }

  /** Orders configurations of the same target: lower first. */
  public int getPriority() {
    return 0;
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    if (myTargetAndConfigurationData == null || myTargetAndConfigurationData.target == null) {
      if (getExecutableData() == null) throw new RuntimeConfigurationError("Target is not specified");
    }
  }

  /** The checks a run needs besides those of the settings editor. */
  public void checkSettingsBeforeRun() throws RuntimeConfigurationException {
    checkConfiguration();
  }

  public boolean canRunOn(@NotNull ExecutionTarget target) {
    return true;
  }

  @Override
  public void setProgramParameters(@Nullable String value) {
    myProgramParameters = value;
  }

  @Override
  public @Nullable String getProgramParameters() {
    return myProgramParameters;
  }

  @Override
  public void setWorkingDirectory(@Nullable String value) {
    myWorkingDirectory = value;
  }

  @Override
  public @Nullable String getWorkingDirectory() {
    return myWorkingDirectory;
  }

  @Override
  public void setEnvs(@NotNull Map<String, String> envs) {
    myEnvs = new LinkedHashMap<>(envs);
  }

  @Override
  public @NotNull Map<String, String> getEnvs() {
    return myEnvs;
  }

  @Override
  public void setPassParentEnvs(boolean passParentEnvs) {
    myPassParentEnvs = passParentEnvs;
  }

  @Override
  public boolean isPassParentEnvs() {
    return myPassParentEnvs;
  }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    super.readExternal(element);
    String targetName = element.getAttributeValue(TARGET_NAME);
    myTargetAndConfigurationData = targetName == null ? null : new BuildTargetAndConfigurationData(
      new BuildTargetData(element.getAttributeValue(PROJECT_NAME), targetName), element.getAttributeValue(CONFIG_NAME));
    myProgramParameters = element.getAttributeValue(PROGRAM_PARAMS);
    myWorkingDirectory = element.getAttributeValue(WORKING_DIR);
    myPassParentEnvs = !"false".equals(element.getAttributeValue(PASS_PARENT_ENVS));
    myEnvs = new LinkedHashMap<>();
    Element envs = element.getChild("envs");
    if (envs != null) {
      for (Element env : envs.getChildren("env")) {
        String name = env.getAttributeValue("name");
        if (name != null) myEnvs.put(name, env.getAttributeValue("value") == null ? "" : env.getAttributeValue("value"));
      }
    }
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);
    BuildTargetAndConfigurationData data = myTargetAndConfigurationData;
    if (data != null && data.target != null) {
      if (data.target.projectName != null) element.setAttribute(PROJECT_NAME, data.target.projectName);
      element.setAttribute(TARGET_NAME, data.target.targetName);
      if (data.configurationName != null) element.setAttribute(CONFIG_NAME, data.configurationName);
    }
    if (myProgramParameters != null) element.setAttribute(PROGRAM_PARAMS, myProgramParameters);
    if (myWorkingDirectory != null) element.setAttribute(WORKING_DIR, myWorkingDirectory);
    element.setAttribute(PASS_PARENT_ENVS, String.valueOf(myPassParentEnvs));
    if (!myEnvs.isEmpty()) {
      Element envs = new Element("envs");
      myEnvs.forEach((name, value) -> envs.addContent(new Element("env").setAttribute("name", name).setAttribute("value", value)));
      element.addContent(envs);
    }
  }

  @Override
  public RunConfiguration clone() {
    @SuppressWarnings("unchecked") CidrRunConfiguration<BC, TARGET> copy = (CidrRunConfiguration<BC, TARGET>)super.clone();
    copy.myEnvs = new LinkedHashMap<>(myEnvs);
    return copy;
  }
}
