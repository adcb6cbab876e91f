package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

/** A name of an object as written: plain (folded by the server's casing rules) or quoted (kept as it is). */
public final class ObjectName {
  public final @NotNull String name;
  public final boolean quoted;

  private ObjectName(@NotNull String name, boolean quoted) {
    this.name = name;
    this.quoted = quoted;
  }

  public static @NotNull ObjectName plain(@NotNull String name) {
    return new ObjectName(name, false);
  }

  public static @NotNull ObjectName quoted(@NotNull String name) {
    return new ObjectName(name, true);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ObjectName n && n.quoted == quoted && n.name.equals(name);
  }

  @Override
  public int hashCode() {
    return name.hashCode() * 2 + (quoted ? 1 : 0);
  }

  @Override
  public String toString() {
    return quoted ? "\"" + name + "\"" : name;
  }
}
