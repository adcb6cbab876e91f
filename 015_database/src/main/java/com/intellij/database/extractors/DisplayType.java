// Stand-in for the data grid platform: how the values of a column are shown (as text, as a number, as hex...).
package com.intellij.database.extractors;

import org.jetbrains.annotations.NotNull;

public interface DisplayType {
  @NotNull String getName();

  /** A display type that shows the value as plain text. */
  DisplayType PLAIN = () -> "PLAIN";
}
