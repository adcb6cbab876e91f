// Stand-in for the host platform.
package com.intellij.ide.util;

import com.intellij.host.HostApplication;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The application's key-value properties (kept in the config folder's options/other.xml) and each project's own (kept
 * in its workspace.xml): services of the application and the project, saved with the other states.
 */
@State(name = "PropertiesComponent", storages = @Storage("other.xml"))
public class PropertiesComponent implements PersistentStateComponent<PropertiesComponent.Values> {
  private final Map<String, String> values = new ConcurrentHashMap<>();

  /** The persisted form: the properties by name. */
  public static final class Values {
    public Map<String, String> values = new TreeMap<>();
  }

  @Override
  public Values getState() {
    Values state = new Values();
    state.values.putAll(values);
    return state;
  }

  @Override
  public void loadState(Values state) {
    if (state.values != null) values.putAll(state.values);
  }

  /** The application's properties: its service. */
  public static PropertiesComponent getInstance() {
    return HostApplication.getInstance().getService(PropertiesComponent.class);
  }

  /** A project's properties (the project's service), kept in its workspace.xml. */
  @State(name = "PropertiesComponent", storages = @Storage(StoragePathMacros.WORKSPACE_FILE))
  private static final class ProjectProperties extends PropertiesComponent {
  }

  /** The project's own properties. */
  public static PropertiesComponent getInstance(com.intellij.openapi.project.Project project) {
    return project.getService(PropertiesComponent.class);
  }

  /** Whether the value kept under the name is "true". */
  public boolean isTrueValue(String name) {
    return getBoolean(name);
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

  /** Sets the value; the default value is kept as no value. */
  public void setValue(String name, String value, String defaultValue) {
    setValue(name, value == null || value.equals(defaultValue) ? null : value);
  }

  public String getValue(String name, String defaultValue) {
    String v = values.get(name);
    return v == null ? defaultValue : v;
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

  /** A list of strings stored under the name (null when none is). */
  public java.util.List<String> getList(String name) {
    String value = getValue(name);
    if (value == null) return null;
    if (value.isEmpty()) return new java.util.ArrayList<>();
    return new java.util.ArrayList<>(java.util.Arrays.asList(value.split("\n", -1)));
  }

  public void setList(String name, java.util.Collection<String> values) {
    setValue(name, values == null || values.isEmpty() ? null : String.join("\n", values));
  }
}
