package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashSet;
import java.util.Set;

/** The namespaces a change (a rename, a script) adds to or takes out of a data source's scope, gathered until they are applied. */
public final class IntrospectionScopeUpdater {
  private final Set<ObjectPath> myToAdd = new LinkedHashSet<>();
  private final Set<ObjectPath> myToRemove = new LinkedHashSet<>();

  public void toAdd(@NotNull ObjectPath path) {
    myToRemove.remove(path);
    myToAdd.add(path);
  }

  public void toRemove(@NotNull ObjectPath path) {
    myToAdd.remove(path);
    myToRemove.add(path);
  }

  public void merge(@NotNull IntrospectionScopeUpdater other) {
    other.myToRemove.forEach(this::toRemove);
    other.myToAdd.forEach(this::toAdd);
  }

  /** The scope with the paths added and taken out. */
  public @NotNull TreePattern apply(@NotNull TreePattern scope) {
    TreePattern res = scope;
    for (ObjectPath p : myToRemove) res = TreePatternUtils.minus(res, TreePatternUtils.create(p));
    for (ObjectPath p : myToAdd) res = TreePatternUtils.union(res, TreePatternUtils.create(p));
    return res;
  }
}
