package com.intellij.database.diff;

import com.intellij.diff.comparison.DiffIterableUtilEx;
import com.intellij.diff.comparison.iterables.DiffIterable;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.function.ToIntBiFunction;

/** The difference of two lists: the ranges that changed between them, by a longest common subsequence. */
public class DiffAlgo {
  /** The comparator gives 0 for items that match. */
  public static <A, B> @NotNull DiffIterable diff(@NotNull List<? extends A> before, @NotNull List<? extends B> after,
                                                  @NotNull ToIntBiFunction<? super A, ? super B> comparator) {
    return DiffIterableUtilEx.diff(before, after, (a, b) -> comparator.applyAsInt(a, b) == 0, new EmptyProgressIndicator());
  }
}
