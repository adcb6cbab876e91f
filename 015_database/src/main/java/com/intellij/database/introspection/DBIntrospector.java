package com.intellij.database.introspection;

import com.intellij.database.dataSource.DatabaseConnectionCore;
import com.intellij.database.model.basic.BasicElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

/** An introspector attached to a connection of its data source. */
public interface DBIntrospector {
  void attachToDB(@NotNull DatabaseConnectionCore connection);

  void detachFromDB();

  /** What the introspector reads of the elements from the server now, for a diagnostic; null when it reads nothing. */
  @Nullable String collectDiagnosticInfo(@NotNull Set<? extends BasicElement> elements);
}
