package com.intellij.database.dataSource;

import org.jetbrains.annotations.Nullable;

/** A connection point whose settings can be changed. */
public interface DatabaseConnectionConfig extends DatabaseConnectionPoint {
  void setUrl(@Nullable String url);

  void setAuthProviderId(@Nullable String id);

  void setAdditionalProperty(@Nullable String name, @Nullable String value);
}
