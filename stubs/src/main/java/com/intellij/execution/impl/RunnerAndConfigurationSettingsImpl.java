// Stand-in for the host platform.
package com.intellij.execution.impl;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;

/** A run configuration as the run manager keeps it. */
public class RunnerAndConfigurationSettingsImpl implements RunnerAndConfigurationSettings {
  private final RunManagerImpl manager;
  private final RunConfiguration configuration;
  private boolean editBeforeRun;

  public RunnerAndConfigurationSettingsImpl(RunManagerImpl manager, RunConfiguration configuration) {
    this.manager = manager;
    this.configuration = configuration;
  }

  @Override
  public String getName() {
    return configuration.getName();
  }

  @Override
  public String getUniqueID() {
    return configuration.getType().getId() + "." + configuration.getName();
  }

  @Override
  public RunConfiguration getConfiguration() {
    return configuration;
  }

  public ConfigurationType getType() {
    return configuration.getType();
  }

  public ConfigurationFactory getFactory() {
    return configuration.getFactory();
  }

  @Override
  public boolean isEditBeforeRun() {
    return editBeforeRun;
  }

  @Override
  public void setEditBeforeRun(boolean value) {
    editBeforeRun = value;
  }

  public RunManagerImpl getManager() {
    return manager;
  }

  @Override
  public String toString() {
    return getUniqueID();
  }
}
