package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A data type by its specification: the type name, optional size and scale, and what follows them ({@code numeric(10, 2)}). */
public final class DataType {
  public static final int NO_SIZE = -1;
  public static final DataType UNKNOWN = new DataType("", NO_SIZE, 0, "");

  /** The name (all of it without a size), the size and scale in parentheses, and what follows them. */
  private static final Pattern SPEC = Pattern.compile("\\s*([^(]*?)\\s*(?:\\(\\s*(\\d+)\\s*(?:,\\s*(-?\\d+)\\s*)?\\)\\s*(.*))?", Pattern.DOTALL);

  public final @NotNull String typeName;
  public final int size;
  public final int scale;
  public final @NotNull String suffix;

  public DataType(@NotNull String typeName, int size, int scale, @NotNull String suffix) {
    this.typeName = typeName;
    this.size = size;
    this.scale = scale;
    this.suffix = suffix;
  }

  public static @NotNull DataType parse(@Nullable String specification) {
    if (specification == null || specification.isBlank()) return UNKNOWN;
    Matcher m = SPEC.matcher(specification);
    if (!m.matches()) return new DataType(specification.trim(), NO_SIZE, 0, "");
    int size = m.group(2) == null ? NO_SIZE : Integer.parseInt(m.group(2));
    int scale = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
    return new DataType(m.group(1), size, scale, m.group(4) == null ? "" : m.group(4));
  }

  public @NotNull String getTypeName() {
    return typeName;
  }

  public int getSize() {
    return size;
  }

  public int getScale() {
    return scale;
  }

  public @NotNull String getSpecification() {
    StringBuilder sb = new StringBuilder(typeName);
    if (size != NO_SIZE) sb.append('(').append(size).append(scale != 0 ? ", " + scale : "").append(')');
    if (!suffix.isEmpty()) sb.append(' ').append(suffix);
    return sb.toString();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DataType t && t.getSpecification().equalsIgnoreCase(getSpecification());
  }

  @Override
  public int hashCode() {
    return getSpecification().toLowerCase(java.util.Locale.ROOT).hashCode();
  }

  @Override
  public String toString() {
    return getSpecification();
  }
}
