// Stand-in for the host platform.
package com.intellij.ide.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The application's key-value properties, kept while the program runs. */
public final class PropertiesComponent {
  private static final PropertiesComponent INSTANCE = new PropertiesComponent();
  private final Map<String, String> values = new ConcurrentHashMap<>();

  public static PropertiesComponent getInstance() {
    return INSTANCE;
  }

  public String getValue(String name) {
    return values.get(name);
  }

  public void setValue(String name, String value) {
    if (value == null) values.remove(name);
    else values.put(name, value);
  }

  public int getInt(String name, int defaultValue) {
    String v = values.get(name);
    try {
      return v == null ? defaultValue : Integer.parseInt(v);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** Sets the value; the default value is stored as no value. */
  public void setValue(String name, int value, int defaultValue) {
    setValue(name, value == defaultValue ? null : String.valueOf(value));
  }
}
