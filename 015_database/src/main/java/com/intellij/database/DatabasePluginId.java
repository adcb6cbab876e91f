package com.intellij.database;

import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;

/** The id of the database tools' plugin. */
public final class DatabasePluginId {
  private DatabasePluginId() {
  }

  public static @NotNull PluginId get() {
    return PluginId.getId("com.intellij.database");
  }
}
