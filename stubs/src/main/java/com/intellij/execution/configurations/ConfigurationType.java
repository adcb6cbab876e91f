// Stand-in for the host platform.
package com.intellij.execution.configurations;

import com.intellij.openapi.extensions.ExtensionPointName;
import javax.swing.Icon;

/** A kind of run configuration; registered at com.intellij.configurationType. */
public interface ConfigurationType {
  ExtensionPointName<ConfigurationType> CONFIGURATION_TYPE_EP = ExtensionPointName.create("com.intellij.configurationType");

  String getDisplayName();

  String getConfigurationTypeDescription();

  Icon getIcon();

  String getId();

  ConfigurationFactory[] getConfigurationFactories();

  default boolean isEditableInDumbMode() {
    return false;
  }

  /** The help page of the type; null when it has none. */
  default String getHelpTopic() {
    return null;
  }
}
