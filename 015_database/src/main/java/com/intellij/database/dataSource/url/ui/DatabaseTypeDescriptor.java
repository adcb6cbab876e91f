package com.intellij.database.dataSource.url.ui;

import com.intellij.database.dataSource.url.DataInterchange;
import com.intellij.database.dataSource.url.ParamEditor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The database of a URL: a field that completes the databases of the server. */
public class DatabaseTypeDescriptor extends BaseTypeDescriptor {
  public DatabaseTypeDescriptor(@NotNull String id) {
    super(id);
  }

  @Override
  public @NotNull ParamEditor createField(@NotNull String type, @NotNull String param, @Nullable String configuration,
                                          @NotNull DataInterchange interchange) {
    return new DatabaseParamEditor(formatCaption(type, param), interchange);
  }
}
