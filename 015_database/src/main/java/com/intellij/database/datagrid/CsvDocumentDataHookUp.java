// Stand-in for the data grid platform: a hook-up over the text of a CSV document, or of a part of it (parsed with its format);
// an edit writes the rows back in the format.
package com.intellij.database.datagrid;

import com.intellij.database.csv.CsvFormat;
import com.intellij.database.csv.CsvRecordFormat;
import com.intellij.database.extractors.CsvFormatExtractor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CsvDocumentDataHookUp extends DocumentDataHookUp {
  private CsvFormat myFormat;

  public CsvDocumentDataHookUp(@NotNull Project project, @NotNull CsvFormat format, @NotNull Document document) {
    this(project, format, document, null);
  }

  public CsvDocumentDataHookUp(@NotNull Project project, @NotNull CsvFormat format, @NotNull Document document, @Nullable TextRange range) {
    super(project, document, range);
    myFormat = format;
  }

  public @NotNull CsvFormat getFormat() {
    return myFormat;
  }

  public void setFormat(@NotNull CsvFormat format) {
    myFormat = format;
  }

  @Override
  protected void read() {
    String sep = Pattern.quote(myFormat.dataRecord.valueSeparator);
    List<String> lines = getText().lines().filter(l -> !l.isEmpty()).toList();
    List<GridColumn> columns = new ArrayList<>();
    int start = 0;
    if (!lines.isEmpty()) {
      String[] first = lines.get(0).split(sep, -1);
      boolean header = myFormat.headerRecord != null;
      for (int i = 0; i < first.length; i++) {
        columns.add(new DataConsumer.Column(i, header ? unquote(first[i]) : "C" + (i + 1), Types.VARCHAR, "TEXT", String.class.getName()));
      }
      if (header) start = 1;
    }
    List<GridRow> rows = new ArrayList<>();
    for (int i = start; i < lines.size(); i++) {
      String[] values = lines.get(i).split(sep, -1);
      Object[] row = new Object[columns.size()];
      for (int j = 0; j < row.length && j < values.length; j++) row[j] = unquote(values[j]);
      rows.add(DataConsumer.Row.create(rows.size() + 1, row));
    }
    myModel.setColumns(columns);
    myModel.addRows(rows);
    myPageModel.update(1, rows.size(), rows.size(), true);
  }

  /** A value in the format's quotes is its text with the escaped quotes taken back; the null text is null. */
  private @Nullable String unquote(@NotNull String value) {
    CsvRecordFormat format = myFormat.dataRecord;
    if (format.nullText != null && !format.nullText.isEmpty() && value.equals(format.nullText)) return null;
    CsvRecordFormat.Quotes q = format.quotes.isEmpty() ? null : format.quotes.get(0);
    if (q == null || value.length() < q.leftQuote().length() + q.rightQuote().length() ||
        !value.startsWith(q.leftQuote()) || !value.endsWith(q.rightQuote())) {
      return value;
    }
    return value.substring(q.leftQuote().length(), value.length() - q.rightQuote().length()).replace(q.rightQuoteEscaped(), q.rightQuote());
  }

  @Override
  protected @NotNull String toText(@NotNull List<GridColumn> columns, @NotNull List<Object[]> rows) {
    StringBuilder sb = new StringBuilder();
    if (myFormat.headerRecord != null) sb.append(CsvFormatExtractor.recordText(myFormat.headerRecord, ContainerUtil.map(columns, GridColumn::getName)));
    for (Object[] row : rows) {
      sb.append(CsvFormatExtractor.recordText(myFormat.dataRecord, ContainerUtil.map(row, v -> v == null ? null : String.valueOf(v))));
    }
    // a part that ended without a record separator (a selection inside a line) ends so again
    String separator = myFormat.dataRecord.recordSeparator;
    return getText().endsWith(separator) || sb.isEmpty() ? sb.toString() : sb.substring(0, sb.length() - separator.length());
  }
}
