// Stand-in for the data grid platform: helpers over error infos.
package com.intellij.database.connection.throwable.info;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class ThrowableInfoUtil {
  private ThrowableInfoUtil() {
  }

  /** The error's own fixes (the producers of fixes of the original add theirs here). */
  public static @NotNull List<ErrorInfo.Fix> getAllFixes(@NotNull ErrorInfo info) {
    return new ArrayList<>(info.getFixes());
  }
}
