package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/** A named value, such as an option of an object. */
public class NameValue {
  public final @NotNull String name;
  public final @NotNull String value;

  public NameValue(@NotNull String name, @NotNull String value) {
    this.name = name;
    this.value = value;
  }

  public @NotNull String getName() {
    return name;
  }

  public @NotNull String getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof NameValue nv && o.getClass() == getClass() && name.equals(nv.name) && value.equals(nv.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, value);
  }

  @Override
  public String toString() {
    return name + "=" + value;
  }
}
