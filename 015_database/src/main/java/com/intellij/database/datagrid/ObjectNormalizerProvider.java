// Stand-in for the data grid platform: the normalizer of a request's values, by the request's context.
package com.intellij.database.datagrid;

import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;

public final class ObjectNormalizerProvider {
  private ObjectNormalizerProvider() {
  }

  /** The normalizer for a context (one for every context: the JDBC values are what every DBMS gives here). */
  public static @NotNull Function<GridDataRequest.@NotNull Context, @NotNull ObjectNormalizer> getCache() {
    return context -> ObjectNormalizer.JDBC;
  }
}
