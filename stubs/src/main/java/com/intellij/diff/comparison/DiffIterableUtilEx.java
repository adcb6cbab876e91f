// Stand-in for the host platform: the difference of two lists as the ranges that changed, by a longest common subsequence.
package com.intellij.diff.comparison;

import com.intellij.diff.comparison.iterables.DiffIterable;
import com.intellij.diff.util.Range;
import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiPredicate;

public final class DiffIterableUtilEx {
  private DiffIterableUtilEx() {
  }

  /** Items match when they are equal. */
  public static <T> @NotNull DiffIterable diff(@NotNull List<? extends T> before, @NotNull List<? extends T> after,
                                               @NotNull ProgressIndicator indicator) {
    return diff(before, after, Objects::equals, indicator);
  }

  public static <A, B> @NotNull DiffIterable diff(@NotNull List<? extends A> before, @NotNull List<? extends B> after,
                                                  @NotNull BiPredicate<? super A, ? super B> matches, @NotNull ProgressIndicator indicator) {
    int n = before.size();
    int m = after.size();
    // lcs[i][j]: the length of the longest common subsequence of before[i..] and after[j..]
    int[][] lcs = new int[n + 1][m + 1];
    for (int i = n - 1; i >= 0; i--) {
      indicator.checkCanceled();
      for (int j = m - 1; j >= 0; j--) {
        lcs[i][j] = matches.test(before.get(i), after.get(j)) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
      }
    }
    List<Range> changes = new ArrayList<>();
    int i = 0;
    int j = 0;
    int start1 = -1;
    int start2 = -1;
    while (i < n || j < m) {
      if (i < n && j < m && matches.test(before.get(i), after.get(j)) && lcs[i][j] == lcs[i + 1][j + 1] + 1) {
        if (start1 >= 0) {
          changes.add(new Range(start1, i, start2, j));
          start1 = -1;
        }
        i++;
        j++;
      }
      else {
        if (start1 < 0) {
          start1 = i;
          start2 = j;
        }
        if (j < m && (i == n || lcs[i][j + 1] >= lcs[i + 1][j])) j++;
        else i++;
      }
    }
    if (start1 >= 0) changes.add(new Range(start1, n, start2, m));
    return new DiffIterable(changes, n, m);
  }
}
