// Stand-in for the data grid platform: where the CSV formats the user has defined are kept.
package com.intellij.database.csv;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface CsvFormatsSettings {
  @NotNull List<CsvFormat> getCsvFormats();
}
