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

  private static final Map<com.intellij.openapi.project.Project, PropertiesComponent> PROJECTS = new java.util.WeakHashMap<>();

  /** The project's own properties. */
  public static PropertiesComponent getInstance(com.intellij.openapi.project.Project project) {
    synchronized (PROJECTS) {
      return PROJECTS.computeIfAbsent(project, p -> new PropertiesComponent());
    }
  }

  public boolean getBoolean(String name) {
    return Boolean.parseBoolean(values.get(name));
  }

  /** The value, or the default when none is set. */
  public boolean getBoolean(String name, boolean defaultValue) {
    return isValueSet(name) ? getBoolean(name) : defaultValue;
  }

  /** Sets the value; the default value is kept as no value. */
  public void setValue(String name, boolean value, boolean defaultValue) {
    setValue(name, value == defaultValue ? null : String.valueOf(value));
  }

  public void setValue(String name, boolean value) {
    setValue(name, String.valueOf(value));
  }

  public boolean isValueSet(String name) {
    return values.containsKey(name);
  }

  public String getValue(String name) {
    return values.get(name);
  }

  public void setValue(String name, String value) {
    if (value == null) values.remove(name);
    else values.put(name, value);
  }

  /** Sets the flag; false when it already had this value. */
  public boolean updateValue(String name, boolean value) {
    return !String.valueOf(value).equals(values.put(name, String.valueOf(value)));
  }

  public long getLong(String name, long defaultValue) {
    String v = values.get(name);
    try {
      return v == null ? defaultValue : Long.parseLong(v);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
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
