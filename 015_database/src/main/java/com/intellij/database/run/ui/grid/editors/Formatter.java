// Stand-in for the data grid platform: turns the values of a cell into its editor's text and back.
package com.intellij.database.run.ui.grid.editors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.ParseException;

public interface Formatter {
  @NotNull String format(@Nullable Object value);

  /** The value the text stands for; a ParseException when the text isn't in the format. */
  @Nullable Object parse(@NotNull String text) throws ParseException;
}
