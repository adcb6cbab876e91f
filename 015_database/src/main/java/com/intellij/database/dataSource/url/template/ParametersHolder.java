package com.intellij.database.dataSource.url.template;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The values of the parameters of a URL. */
public interface ParametersHolder {
  @Nullable String getParameter(@NotNull String name);
}
