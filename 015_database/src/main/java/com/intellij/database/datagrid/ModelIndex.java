// Stand-in for the data grid platform: an index of a row or column in a grid's model (as opposed to the view).
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

public final class ModelIndex<S> implements Index {
  private final int myValue;
  /** The index (the same as asInteger()). */
  public final int value;

  private ModelIndex(int value) {
    myValue = value;
    this.value = value;
  }

  public static <S> @NotNull ModelIndex<S> forRow(@NotNull CoreGrid<S, ?> grid, int value) {
    return new ModelIndex<>(value);
  }

  public static <S> @NotNull ModelIndex<S> forColumn(@NotNull CoreGrid<?, S> grid, int value) {
    return new ModelIndex<>(value);
  }

  public static <S> @NotNull ModelIndex<S> of(int value) {
    return new ModelIndex<>(value);
  }

  public @NotNull ViewIndex<S> toView(@NotNull CoreGrid<?, ?> grid) {
    return ViewIndex.forRow(grid, myValue);
  }

  @Override
  public int asInteger() {
    return myValue;
  }

  public boolean isValid(@NotNull CoreGrid<?, ?> grid) {
    return myValue >= 0;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ModelIndex<?> i && i.myValue == myValue;
  }

  @Override
  public int hashCode() {
    return myValue;
  }

  @Override
  public String toString() {
    return "ModelIndex(" + myValue + ")";
  }
}
