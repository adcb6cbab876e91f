// Stand-in for the host platform.
package com.intellij.execution.configurations;

import com.intellij.openapi.util.NotNullLazyValue;
import javax.swing.Icon;

/** A run configuration type that is its own single factory. */
public abstract class SimpleConfigurationType extends ConfigurationFactory implements ConfigurationType {
  private final String id;
  private final String name;
  private final String description;
  private final NotNullLazyValue<Icon> icon;

  protected SimpleConfigurationType(String id, String name, String description, NotNullLazyValue<Icon> icon) {
    super(null);
    this.id = id;
    this.name = name;
    this.description = description;
    this.icon = icon;
  }

  @Override
  public ConfigurationType getType() {
    return this;
  }

  /** The element name of the configurations' settings. */
  public String getTag() {
    return getId();
  }

  public String getHelpTopic() {
    return null;
  }

  /** Whether another configuration of this type may run while one runs. */
  public RunConfigurationSingletonPolicy getSingletonPolicy() {
    return RunConfigurationSingletonPolicy.SINGLE_INSTANCE;
  }


  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getDisplayName() {
    return name;
  }

  @Override
  public String getConfigurationTypeDescription() {
    return description != null ? description : name;
  }

  @Override
  public Icon getIcon() {
    return icon != null ? icon.getValue() : null;
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return new ConfigurationFactory[]{this};
  }
}
