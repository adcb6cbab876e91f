// Stand-in for the data grid platform: rows as records of a CSV format (CSV, TSV): values quoted as the format wants, NULL as its null text.
package com.intellij.database.extractors;

import com.intellij.database.csv.CsvFormat;
import com.intellij.database.csv.CsvRecordFormat;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.util.Out;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public class CsvFormatExtractor extends TextDataExtractor {
  private final CsvFormat myFormat;
  private ExtractionConfig myConfig;
  private final List<List<String>> myTransposed = new ArrayList<>();

  public CsvFormatExtractor(@NotNull CsvFormat format, @NotNull ObjectFormatter formatter, @NotNull String extension) {
    super(formatter, extension);
    myFormat = format;
  }

  @Override
  protected void header(@NotNull Out out, @NotNull List<GridColumn> columns, @NotNull ExtractionConfig config) {
    myConfig = config;
    myTransposed.clear();
    List<String> names = new ArrayList<>();
    for (GridColumn column : columns) names.add(column.getName());
    if (config.transposed) {
      if (config.addColumnHeader) for (String name : names) myTransposed.add(new ArrayList<>(List.of(name)));
      else for (String ignored : names) myTransposed.add(new ArrayList<>());
    }
    else if (config.addColumnHeader && myFormat.headerRecord != null) record(out, myFormat.headerRecord, names);
  }

  @Override
  protected void row(@NotNull Out out, @NotNull List<GridColumn> columns, @NotNull GridRow row, int index) {
    List<String> values = new ArrayList<>();
    for (GridColumn column : columns) values.add(text(column, row));
    if (!myConfig.transposed) {
      record(out, myFormat.dataRecord, values);
      return;
    }
    for (int i = 0; i < values.size(); i++) myTransposed.get(i).add(values.get(i));
  }

  @Override
  protected void footer(@NotNull Out out, @NotNull List<GridColumn> columns, int rowCount) {
    for (List<String> values : myTransposed) record(out, myFormat.dataRecord, values);
  }

  private static void record(@NotNull Out out, @NotNull CsvRecordFormat format, @NotNull List<String> values) {
    out.appendText(recordText(format, values));
  }

  /** A record of the values in the format, with its record separator (values quoted as the format asks). */
  public static @NotNull String recordText(@NotNull CsvRecordFormat format, @NotNull List<String> values) {
    StringBuilder sb = new StringBuilder(format.prefix);
    for (int i = 0; i < values.size(); i++) {
      if (i > 0) sb.append(format.valueSeparator);
      sb.append(value(format, values.get(i)));
    }
    return sb.append(format.suffix).append(format.recordSeparator).toString();
  }

  private static @NotNull String value(@NotNull CsvRecordFormat format, @Nullable String text) {
    if (text == null) return format.nullText == null ? "" : format.nullText;
    if (format.quotes.isEmpty() || format.quotationPolicy == CsvRecordFormat.QuotationPolicy.NEVER) return text;
    CsvRecordFormat.Quotes q = format.quotes.get(0);
    boolean needed = format.quotationPolicy == CsvRecordFormat.QuotationPolicy.ALWAYS || text.isEmpty() && format.nullText == null ||
                     text.contains(format.valueSeparator) || text.contains(format.recordSeparator) || text.contains("\n") ||
                     text.contains("\r") || text.contains(q.leftQuote()) || !text.equals(text.strip());
    return needed ? q.leftQuote() + text.replace(q.rightQuote(), q.rightQuoteEscaped()) + q.rightQuote() : text;
  }
}
