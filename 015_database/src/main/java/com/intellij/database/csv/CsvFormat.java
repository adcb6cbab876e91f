// Stand-in for the data grid platform: a named CSV format: its data record, its header record (if any), row numbers.
package com.intellij.database.csv;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

public final class CsvFormat {
  public final String name;
  public final CsvRecordFormat dataRecord;
  public final CsvRecordFormat headerRecord;
  public final String id;
  public final boolean rowNumbers;

  public CsvFormat(@NotNull String name, @NotNull CsvRecordFormat dataRecord, @Nullable CsvRecordFormat headerRecord,
                   @NotNull String id, boolean rowNumbers) {
    this.name = name;
    this.dataRecord = dataRecord;
    this.headerRecord = headerRecord;
    this.id = id;
    this.rowNumbers = rowNumbers;
  }

  public CsvFormat(@NotNull String name, @NotNull CsvRecordFormat dataRecord, @Nullable CsvRecordFormat headerRecord, boolean rowNumbers) {
    this(name, dataRecord, headerRecord, UUID.randomUUID().toString(), rowNumbers);
  }

  /** A format without a name (one detected in a file). */
  public CsvFormat(@NotNull CsvRecordFormat dataRecord, @Nullable CsvRecordFormat headerRecord, boolean rowNumbers) {
    this("", dataRecord, headerRecord, rowNumbers);
  }

  public @NotNull CsvFormat withName(@NotNull String newName) {
    return new CsvFormat(newName, dataRecord, headerRecord, id, rowNumbers);
  }

  public static final CsvFormat CSV = new CsvFormat("CSV", record(","), record(","), "Comma-separated (CSV)_id", false);
  public static final CsvFormat TSV = new CsvFormat("TSV", record("\t"), record("\t"), "Tab-separated (TSV)_id", false);

  private static CsvRecordFormat record(String separator) {
    return new CsvRecordFormat("", "", null, List.of(new CsvRecordFormat.Quotes("\"", "\"", "\"\"", "\"\"")),
                               CsvRecordFormat.QuotationPolicy.AS_NEEDED, separator, "\n", false);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CsvFormat f && name.equals(f.name) && dataRecord.equals(f.dataRecord) &&
           Objects.equals(headerRecord, f.headerRecord) && id.equals(f.id) && rowNumbers == f.rowNumbers;
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, dataRecord, headerRecord, id, rowNumbers);
  }

  /** The index of the format of that name in the list, or -1. */
  public static int indexOfFormatNamed(@NotNull List<CsvFormat> formats, @NotNull String name) {
    for (int i = 0; i < formats.size(); i++) if (formats.get(i).name.equals(name)) return i;
    return -1;
  }

  @Override
  public String toString() {
    return name;
  }
}
