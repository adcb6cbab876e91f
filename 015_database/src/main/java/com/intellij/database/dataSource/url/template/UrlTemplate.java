package com.intellij.database.dataSource.url.template;

import org.jetbrains.annotations.NotNull;

/** A URL template of a driver with its name, as the driver settings keep it. */
public record UrlTemplate(@NotNull String name, @NotNull String template) {
  public @NotNull String getName() {
    return name;
  }
}
