// Stand-in for the data grid platform: what a CSV formats form shows of a format; the stand-in's forms show every format alike.
package com.intellij.database.csv.ui;

public final class CsvFormatUISettings {
  public static final CsvFormatUISettings DEFAULT = new CsvFormatUISettings();

  private CsvFormatUISettings() {
  }
}
