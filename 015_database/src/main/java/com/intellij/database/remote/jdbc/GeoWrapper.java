package com.intellij.database.remote.jdbc;

import org.jetbrains.annotations.NotNull;

/** A geometry value of a cell as the JDBC side hands it over: its well-known text. */
public final class GeoWrapper {
  public final @NotNull String wkt;

  public GeoWrapper(@NotNull String wkt) {
    this.wkt = wkt;
  }

  @Override
  public String toString() {
    return wkt;
  }
}
