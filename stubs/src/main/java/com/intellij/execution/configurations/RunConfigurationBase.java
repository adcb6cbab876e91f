// Stand-in for the host platform.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jdom.Element;

/** A run configuration of a type, with a name and settings kept in XML. */
public abstract class RunConfigurationBase<T> extends UserDataHolderBase implements RunConfiguration, Cloneable {
  private final Project project;
  private final ConfigurationFactory factory;
  private String name;
  private java.util.List<com.intellij.execution.BeforeRunTask<?>> beforeRunTasks = java.util.List.of();

  protected RunConfigurationBase(Project project, ConfigurationFactory factory, String name) {
    this.project = project;
    this.factory = factory;
    this.name = name;
  }

  @Override
  public Project getProject() {
    return project;
  }

  public ConfigurationFactory getFactory() {
    return factory;
  }

  public ConfigurationType getType() {
    return factory.getType();
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public abstract SettingsEditor<? extends RunConfiguration> getConfigurationEditor();

  /** The steps that run before the configuration starts, in order. */
  public java.util.List<com.intellij.execution.BeforeRunTask<?>> getBeforeRunTasks() {
    return beforeRunTasks;
  }

  public void setBeforeRunTasks(java.util.List<com.intellij.execution.BeforeRunTask<?>> tasks) {
    beforeRunTasks = java.util.List.copyOf(tasks);
  }

  /** Throws when the settings do not allow a run. */
  public void checkConfiguration() throws RuntimeConfigurationException {
  }

  private RunConfigurationOptions options;

  /** The persisted options, an instance of the factory's options class. */
  public RunConfigurationOptions getOptions() {
    if (options == null) {
      Class<? extends com.intellij.openapi.components.BaseState> type = factory.getOptionsClass();
      try {
        options = type == null ? new RunConfigurationOptions() : (RunConfigurationOptions)type.getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
    return options;
  }

  /** Reads the options, when the factory names their class. */
  public void readExternal(Element element) {
    if (factory.getOptionsClass() != null) com.intellij.util.xmlb.XmlSerializer.deserializeInto(getOptions(), element);
  }

  /** Writes the options, when the factory names their class. */
  public void writeExternal(Element element) {
    if (factory.getOptionsClass() != null) com.intellij.util.xmlb.XmlSerializer.serializeInto(getOptions(), element);
  }

  @Override
  public RunConfiguration clone() {
    try {
      @SuppressWarnings("unchecked") RunConfigurationBase<T> copy = (RunConfigurationBase<T>)super.clone();
      if (options != null) {
        // the copy gets options of its own, with the same values
        copy.options = null;
        Element values = new Element("options");
        com.intellij.util.xmlb.XmlSerializer.serializeInto(options, values);
        com.intellij.util.xmlb.XmlSerializer.deserializeInto(copy.getOptions(), values);
      }
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
