// Stand-in for the data grid platform: an index of a row or column as the grid shows it. The stand-in grid shows the model's
// rows and columns in the model's order, so a view index is its model index.
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

public final class ViewIndex<S> implements Index {
  private final int myValue;

  private ViewIndex(int value) {
    myValue = value;
  }

  public static <S> @NotNull ViewIndex<S> forRow(@NotNull CoreGrid<?, ?> grid, int value) {
    return new ViewIndex<>(value);
  }

  public static <S> @NotNull ViewIndex<S> forColumn(@NotNull CoreGrid<?, ?> grid, int value) {
    return new ViewIndex<>(value);
  }

  public @NotNull ModelIndex<S> toModel(@NotNull CoreGrid<?, ?> grid) {
    return ModelIndex.of(myValue);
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
    return o instanceof ViewIndex<?> i && i.myValue == myValue;
  }

  @Override
  public int hashCode() {
    return myValue;
  }
}
