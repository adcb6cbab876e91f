// Stand-in for the host platform.
package com.intellij.execution.configurations;

/** Finds registered run configuration types. */
public final class ConfigurationTypeUtil {
  private ConfigurationTypeUtil() {}

  public static <T extends ConfigurationType> T findConfigurationType(Class<T> type) {
    for (ConfigurationType t : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
      if (type.isInstance(t)) return type.cast(t);
    }
    throw new IllegalStateException("Configuration type is not registered: " + type.getName());
  }

  public static ConfigurationType findConfigurationType(String id) {
    for (ConfigurationType t : ConfigurationType.CONFIGURATION_TYPE_EP.getExtensionList()) {
      if (t.getId().equals(id)) return t;
    }
    return null;
  }
}
