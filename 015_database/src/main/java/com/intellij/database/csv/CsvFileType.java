// Stand-in for the data grid platform: CSV files (*.csv, *.tsv).
package com.intellij.database.csv;

import com.intellij.openapi.fileTypes.FileType;
import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;

public final class CsvFileType implements FileType {
  public static final CsvFileType INSTANCE = new CsvFileType();

  private CsvFileType() {
  }

  @Override
  public @NotNull String getName() {
    return "CSV";
  }

  public @NotNull String getDescription() {
    return "CSV/TSV";
  }

  public @NotNull String getDefaultExtension() {
    return "csv";
  }

  public Icon getIcon() {
    return null;
  }

  public boolean isBinary() {
    return false;
  }
}
