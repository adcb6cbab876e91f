package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/** A named value with its type, such as a parameter of a routine. */
public class NameValueType extends NameValue {
  public final @Nullable String type;

  public NameValueType(@NotNull String name, @NotNull String value, @Nullable String type) {
    super(name, value);
    this.type = type;
  }

  public @Nullable String getType() {
    return type;
  }

  @Override
  public boolean equals(Object o) {
    return super.equals(o) && Objects.equals(type, ((NameValueType)o).type);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), type);
  }
}
