// Stand-in for the data grid platform: the ways numbers are shown.
package com.intellij.database.extractors;

import org.jetbrains.annotations.NotNull;

public enum NumberDisplayType implements DisplayType {
  NUMBER, TIMESTAMP_SECONDS, TIMESTAMP_MILLISECONDS;

  @Override
  public @NotNull String getName() {
    return name();
  }
}
