// Stand-in for the data grid platform: how a value is formatted.
package com.intellij.database.extractors;

import org.jetbrains.annotations.NotNull;

public interface ObjectFormatterConfig {
  @NotNull ObjectFormatterMode getMode();
}
