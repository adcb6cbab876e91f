package com.intellij.database.dataSource.url.template;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The values of the parameters of a URL, which can be changed. */
public interface MutableParametersHolder extends ParametersHolder {
  void setParameter(@NotNull String name, @Nullable String value);
}
