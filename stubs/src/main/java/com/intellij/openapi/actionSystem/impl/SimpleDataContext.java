// Stand-in for the host platform.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;

import java.util.HashMap;
import java.util.Map;

/** A data context over a fixed map of values, by data id. */
public final class SimpleDataContext implements DataContext {
  private final Map<String, Object> values;

  private SimpleDataContext(Map<String, Object> values) {
    this.values = values;
  }

  /** A context with one value only. */
  public static <T> DataContext getSimpleContext(DataKey<? super T> key, T value) {
    return getSimpleContext(key, value, null);
  }

  /** A context with one value of its own, falling back to the parent for the others. */
  public static <T> DataContext getSimpleContext(DataKey<? super T> key, T value, DataContext parent) {
    Map<String, Object> values = new HashMap<>();
    if (value != null) values.put(key.getName(), value);
    return dataId -> values.containsKey(dataId) ? values.get(dataId) : parent == null ? null : parent.getData(dataId);
  }

  /** A context holding the project. */
  public static DataContext getProjectContext(com.intellij.openapi.project.Project project) {
    return getSimpleContext(com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT, project, null);
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public Object getData(String dataId) {
    return values.get(dataId);
  }

  public static final class Builder {
    private final Map<String, Object> values = new HashMap<>();
    private DataContext parent;

    /** The context asked for the values this one lacks. */
    public Builder setParent(DataContext parent) {
      this.parent = parent;
      return this;
    }

    public <T> Builder add(DataKey<? super T> key, T value) {
      if (value != null) values.put(key.getName(), value);
      return this;
    }

    public DataContext build() {
      Map<String, Object> own = new HashMap<>(values);
      DataContext parentContext = parent;
      if (parentContext == null) return new SimpleDataContext(own);
      return dataId -> own.containsKey(dataId) ? own.get(dataId) : parentContext.getData(dataId);
    }
  }
}
