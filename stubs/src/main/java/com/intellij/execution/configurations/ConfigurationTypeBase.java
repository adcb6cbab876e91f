// Stand-in for the host platform.
package com.intellij.execution.configurations;

import com.intellij.openapi.util.NotNullLazyValue;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

/** A run configuration type with its factories added one by one. */
public abstract class ConfigurationTypeBase implements ConfigurationType {
  private final String id;
  private final String displayName;
  private final String description;
  private final NotNullLazyValue<Icon> icon;
  private final List<ConfigurationFactory> factories = new ArrayList<>();

  protected ConfigurationTypeBase(String id, String displayName, String description, NotNullLazyValue<Icon> icon) {
    this.id = id;
    this.displayName = displayName;
    this.description = description;
    this.icon = icon;
  }

  protected ConfigurationTypeBase(String id, String displayName, String description, Icon icon) {
    this(id, displayName, description, NotNullLazyValue.createConstantValue(icon));
  }

  protected void addFactory(ConfigurationFactory factory) {
    factories.add(factory);
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getDisplayName() {
    return displayName;
  }

  @Override
  public String getConfigurationTypeDescription() {
    return description != null ? description : displayName;
  }

  @Override
  public Icon getIcon() {
    return icon != null ? icon.getValue() : null;
  }

  @Override
  public ConfigurationFactory[] getConfigurationFactories() {
    return factories.toArray(new ConfigurationFactory[0]);
  }
}
