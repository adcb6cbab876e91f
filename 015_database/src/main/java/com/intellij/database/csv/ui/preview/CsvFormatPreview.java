// Stand-in for the data grid platform: a preview of a text read in a CSV format, read again in another format when one is chosen.
package com.intellij.database.csv.ui.preview;

import com.intellij.database.csv.CsvFormat;
import com.intellij.openapi.util.ActionCallback;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface CsvFormatPreview {
  @NotNull JComponent getComponent();

  @NotNull ActionCallback setFormat(@NotNull CsvFormat format);
}
