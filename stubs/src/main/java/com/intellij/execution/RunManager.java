// Stand-in for the host platform.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.impl.RunManagerImpl;
import com.intellij.openapi.project.Project;

import java.util.List;

/** The project's run configurations and the selected one. */
public abstract class RunManager {
  public static RunManager getInstance(Project project) {
    return RunManagerImpl.getInstanceImpl(project);
  }

  /** The same, for a caller that may wait (here it never does). */
  public static RunManager getInstanceAsync(Project project) {
    return getInstance(project);
  }

  /** The run manager of the project (here it always exists). */
  public static RunManager getInstanceIfCreated(Project project) {
    return getInstance(project);
  }

  public abstract List<RunnerAndConfigurationSettings> getAllSettings();

  public abstract List<RunConfiguration> getAllConfigurationsList();

  public abstract void addConfiguration(RunnerAndConfigurationSettings configuration);

  public abstract void removeConfiguration(RunnerAndConfigurationSettings configuration);

  public abstract RunnerAndConfigurationSettings getSelectedConfiguration();

  public abstract void setSelectedConfiguration(RunnerAndConfigurationSettings configuration);

  /** A new configuration of the factory's type with that name, made from the factory's template; not added yet. */
  public abstract RunnerAndConfigurationSettings createConfiguration(String name, ConfigurationFactory factory);

  public abstract RunnerAndConfigurationSettings createConfiguration(RunConfiguration configuration, ConfigurationFactory factory);

  public abstract RunnerAndConfigurationSettings findConfigurationByName(String name);

  public abstract List<RunnerAndConfigurationSettings> getConfigurationSettingsList(ConfigurationType type);

  /** The project's configurations of the type. */
  public List<RunConfiguration> getConfigurationsList(ConfigurationType type) {
    return getConfigurationSettingsList(type).stream().map(RunnerAndConfigurationSettings::getConfiguration).toList();
  }

  /** Gives the configuration a name no other configuration of the project has. */
  public abstract void setUniqueNameIfNeeded(RunConfiguration configuration);

  public void setUniqueNameIfNeeded(RunnerAndConfigurationSettings settings) {
    setUniqueNameIfNeeded(settings.getConfiguration());
  }

  /** A new configuration of the registered type of that class, made by its first factory; not added yet. */
  public RunnerAndConfigurationSettings createConfiguration(String name, Class<? extends com.intellij.execution.configurations.ConfigurationType> typeClass) {
    com.intellij.execution.configurations.ConfigurationType type =
      com.intellij.execution.configurations.ConfigurationTypeUtil.findConfigurationType(typeClass);
    return createConfiguration(name, type.getConfigurationFactories()[0]);
  }

  /** The name itself when no existing name takes it, else the name with the first free " (n)". */
  public static String suggestUniqueName(String name, java.util.Collection<String> existingNames) {
    if (!existingNames.contains(name)) return name;
    String base = extractBaseName(name);
    for (int i = 2; ; i++) {
      String candidate = base + " (" + i + ")";
      if (!existingNames.contains(candidate)) return candidate;
    }
  }

  /** The name without a trailing " (n)". */
  public static String extractBaseName(String name) {
    return name.replaceFirst(" \\(\\d+\\)$", "");
  }
}
