package com.intellij.database.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** The namespaces a query resolves unqualified names in, the first being the current one. Immutable. */
public final class SearchPath {
  public static final SearchPath EMPTY = new SearchPath(Collections.emptyList());

  private final List<ObjectPath> myElements;

  /** The paths of the search path, the current one first (as {@link #getElements}). */
  public final @NotNull List<ObjectPath> elements;

  private SearchPath(@NotNull List<ObjectPath> elements) {
    myElements = elements;
    this.elements = elements;
  }

  public static @Nullable SearchPath of(@Nullable ObjectPath current) {
    return current == null ? null : new SearchPath(List.of(current));
  }

  public static @NotNull SearchPath of(@NotNull ObjectPath current, @NotNull ObjectPath... rest) {
    List<ObjectPath> all = new ArrayList<>();
    all.add(current);
    all.addAll(Arrays.asList(rest));
    return new SearchPath(List.copyOf(all));
  }

  public static @NotNull SearchPath of(@NotNull List<ObjectPath> elements) {
    return new SearchPath(List.copyOf(elements));
  }

  /** The current namespace of the path, or null. */
  public static @Nullable ObjectPath getCurrent(@Nullable SearchPath path) {
    return path == null ? null : path.getCurrent();
  }

  public @Nullable ObjectPath getCurrent() {
    return myElements.isEmpty() ? null : myElements.get(0);
  }

  public @NotNull List<ObjectPath> getElements() {
    return myElements;
  }

  public boolean isEmpty() {
    return myElements.isEmpty();
  }

  public int size() {
    return myElements.size();
  }

  /** The path with the namespace first. */
  public @NotNull SearchPath withCurrent(@NotNull ObjectPath current) {
    List<ObjectPath> all = new ArrayList<>(myElements);
    all.remove(current);
    all.add(0, current);
    return new SearchPath(List.copyOf(all));
  }

  public @NotNull String serialize() {
    StringBuilder sb = new StringBuilder();
    for (ObjectPath p : myElements) {
      if (sb.length() > 0) sb.append('\n');
      sb.append(p.serialize());
    }
    return sb.toString();
  }

  public static @Nullable SearchPath deserialize(@Nullable String text) {
    if (text == null) return null;
    List<ObjectPath> all = new ArrayList<>();
    for (String line : text.split("\n")) {
      ObjectPath p = ObjectPath.deserialize(line);
      if (p != null) all.add(p);
    }
    return new SearchPath(List.copyOf(all));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SearchPath sp && myElements.equals(sp.myElements);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myElements);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (ObjectPath p : myElements) {
      if (sb.length() > 0) sb.append(", ");
      sb.append(p.getDisplayName());
    }
    return sb.toString();
  }
}
