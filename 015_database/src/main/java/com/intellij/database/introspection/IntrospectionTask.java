package com.intellij.database.introspection;

import com.intellij.database.util.ObjectPath;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** What a synchronization of a data source introspects: the whole model, or the objects of some paths. */
public interface IntrospectionTask {
  @NotNull String getDataSourceId();

  /** The paths of the objects to introspect; empty: the whole scope of the data source. */
  @NotNull List<ObjectPath> getPaths();

  /** Whether only the names of the objects are wanted. */
  default boolean isBrief() {
    return false;
  }
}
