// Stand-in for the host platform.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import javax.swing.Icon;

/** Makes the run configurations of one type. */
public abstract class ConfigurationFactory {
  private final ConfigurationType type;

  protected ConfigurationFactory(ConfigurationType type) {
    this.type = type;
  }

  public abstract RunConfiguration createTemplateConfiguration(Project project);

  /** Whether its configurations may be edited while the project is indexed. */
  public boolean isEditableInDumbMode() {
    return false;
  }

  /** A configuration with that name, made from the template. */
  public RunConfiguration createConfiguration(String name, RunConfiguration template) {
    RunConfiguration configuration = createTemplateConfiguration(template.getProject());
    if (configuration instanceof RunConfigurationBase<?> base) base.setName(name);
    return configuration;
  }

  /** The class of the persisted options of its configurations, or null when they keep their settings themselves. */
  public Class<? extends com.intellij.openapi.components.BaseState> getOptionsClass() {
    return null;
  }

  /** Whether its configurations are offered in the project. */
  public boolean isApplicable(Project project) {
    return true;
  }

  public ConfigurationType getType() {
    return type;
  }

  public String getId() {
    return type.getId();
  }

  public String getName() {
    return type.getDisplayName();
  }

  public Icon getIcon() {
    return type.getIcon();
  }
}
