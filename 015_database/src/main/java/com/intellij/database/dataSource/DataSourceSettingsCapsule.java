package com.intellij.database.dataSource;

import org.jetbrains.annotations.NotNull;

/** Data sources copied to the clipboard: their ids and their settings as text. */
public final class DataSourceSettingsCapsule {
  public final String @NotNull [] ids;
  public final @NotNull String content;

  public DataSourceSettingsCapsule(String @NotNull [] ids, @NotNull String content) {
    this.ids = ids;
    this.content = content;
  }
}
