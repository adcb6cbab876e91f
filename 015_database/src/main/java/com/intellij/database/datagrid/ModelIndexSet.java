// Stand-in for the data grid platform: a set of model indices of rows or columns.
package com.intellij.database.datagrid;

import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ModelIndexSet<S> {
  private final int[] myIndices;

  private ModelIndexSet(int... indices) {
    myIndices = indices;
  }

  public static <S> @NotNull ModelIndexSet<S> forRows(@NotNull CoreGrid<?, ?> grid, int... indices) {
    return new ModelIndexSet<>(indices.clone());
  }

  public static <S> @NotNull ModelIndexSet<S> forColumns(@NotNull CoreGrid<?, ?> grid, int... indices) {
    return new ModelIndexSet<>(indices.clone());
  }

  public static <S> @NotNull ModelIndexSet<S> forRows(@NotNull CoreGrid<?, ?> grid, @NotNull Iterable<ModelIndex<S>> indices) {
    return new ModelIndexSet<>(JBIterable.from(indices).map(ModelIndex::asInteger).toList().stream().mapToInt(Integer::intValue).toArray());
  }

  public static <S> @NotNull ModelIndexSet<S> forColumns(@NotNull CoreGrid<?, ?> grid, @NotNull Iterable<ModelIndex<S>> indices) {
    return forRows(grid, indices);
  }

  @SafeVarargs
  public static <S> @NotNull ModelIndexSet<S> forRows(@NotNull GridModel<?, ?> model, @NotNull ModelIndex<S>... indices) {
    return new ModelIndexSet<>(Arrays.stream(indices).mapToInt(ModelIndex::asInteger).toArray());
  }

  @SafeVarargs
  public static <S> @NotNull ModelIndexSet<S> forColumns(@NotNull GridModel<?, ?> model, @NotNull ModelIndex<S>... indices) {
    return forRows(model, indices);
  }

  public static <S> @NotNull ModelIndexSet<S> of(int... indices) {
    return new ModelIndexSet<>(indices.clone());
  }

  public int size() {
    return myIndices.length;
  }

  /** {@link #size()} (Kotlin callers read it as the property size). */
  public int getSize() {
    return size();
  }

  public boolean isEmpty() {
    return myIndices.length == 0;
  }

  public int @NotNull [] asArray() {
    return myIndices.clone();
  }

  public @NotNull List<ModelIndex<S>> asList() {
    List<ModelIndex<S>> list = new ArrayList<>(myIndices.length);
    for (int i : myIndices) list.add(ModelIndex.of(i));
    return list;
  }

  public @NotNull JBIterable<ModelIndex<S>> asIterable() {
    return JBIterable.from(asList());
  }

  /** The first index; the set must not be empty. */
  public @NotNull ModelIndex<S> first() {
    if (myIndices.length == 0) throw new java.util.NoSuchElementException();
    return ModelIndex.of(myIndices[0]);
  }

  public boolean contains(@NotNull ModelIndex<S> index) {
    for (int i : myIndices) if (i == index.asInteger()) return true;
    return false;
  }

  @Override
  public String toString() {
    return Arrays.toString(myIndices);
  }
}
