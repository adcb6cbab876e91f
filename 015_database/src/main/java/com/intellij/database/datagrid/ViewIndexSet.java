// Stand-in for the data grid platform: a set of view indices of rows or columns (the stand-in grid's view order is the model's).
package com.intellij.database.datagrid;

import org.jetbrains.annotations.NotNull;

public final class ViewIndexSet<S> {
  private final int[] myIndices;

  private ViewIndexSet(int[] indices) {
    myIndices = indices;
  }

  public static <S> @NotNull ViewIndexSet<S> forRows(@NotNull CoreGrid<S, ?> grid, int @NotNull [] indices) {
    return new ViewIndexSet<>(indices.clone());
  }

  public static <S> @NotNull ViewIndexSet<S> forColumns(@NotNull CoreGrid<?, S> grid, int @NotNull [] indices) {
    return new ViewIndexSet<>(indices.clone());
  }

  public @NotNull ModelIndexSet<S> toModel(@NotNull CoreGrid<?, ?> grid) {
    return ModelIndexSet.of(myIndices);
  }
}
