// Stand-in for the host platform: the advanced settings page's values.
package com.intellij.openapi.options.advanced;

import com.intellij.host.PluginRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Advanced settings: declared as advancedSetting extensions (id, default); a value set here, or a system property of
 * the id's name, overrides the default.
 */
public class AdvancedSettings {
  static final Map<String, String> VALUES = new ConcurrentHashMap<>();
  private static final AdvancedSettings INSTANCE = new AdvancedSettingsImpl();

  AdvancedSettings() {}

  public static AdvancedSettings getInstance() {
    return INSTANCE;
  }

  public static String getString(String id) {
    String value = VALUES.get(id);
    if (value != null) return value;
    value = System.getProperty(id);
    if (value != null) return value;
    for (PluginRegistry.Registration r : PluginRegistry.getInstance().extensions("com.intellij.advancedSetting")) {
      if (id.equals(r.get("id"))) return r.get("default");
    }
    throw new IllegalArgumentException("Advanced setting " + id + " is not declared");
  }

  public static boolean getBoolean(String id) {
    return Boolean.parseBoolean(getString(id));
  }

  public static int getInt(String id) {
    return Integer.parseInt(getString(id));
  }

  /** An enum setting: the constant named by the value. */
  public static <T extends Enum<T>> T getEnum(String id, Class<T> enumClass) {
    return Enum.valueOf(enumClass, getString(id));
  }

  public static void setBoolean(String id, boolean value) {
    VALUES.put(id, String.valueOf(value));
  }

  public static <T extends Enum<T>> void setEnum(String id, T value) {
    VALUES.put(id, value.name());
  }
}
