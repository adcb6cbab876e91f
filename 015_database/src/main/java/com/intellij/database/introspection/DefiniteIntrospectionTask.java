package com.intellij.database.introspection;

import com.intellij.database.util.ObjectPath;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/** A task over given objects of a data source. */
public record DefiniteIntrospectionTask(@NotNull String getDataSourceId, @NotNull List<ObjectPath> getPaths, boolean isBrief)
  implements IntrospectionTask {
}
