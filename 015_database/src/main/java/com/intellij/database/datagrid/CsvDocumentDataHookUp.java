// Stand-in for the data grid platform: a hook-up over the text of a CSV document, or of a part of it (parsed with its format);
// an edit writes the rows back in the format.
package com.intellij.database.datagrid;

import com.intellij.database.csv.CsvFormat;
import com.intellij.database.dbimport.ReaderTask;
import com.intellij.database.dbimport.csv.CsvSource;
import com.intellij.database.extractors.CsvFormatExtractor;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.util.containers.ContainerUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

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

  /** The records are read as the import reads a CSV file (quoted values whole, with their separators and line breaks). */
  @Override
  protected void read() {
    byte[] text = getText().getBytes(StandardCharsets.UTF_8);
    CsvSource source = new CsvSource(() -> new ByteArrayInputStream(text), StandardCharsets.UTF_8,
                                     new CsvFormat(myFormat.dataRecord, null, false), Integer.MAX_VALUE, text.length);
    List<Object[]> records = new ArrayList<>();
    try {
      for (ReaderTask.Result result = source.read(); result != null; result = source.read()) records.addAll(result.getRecords().getRecords());
    }
    catch (Exception e) {
      throw new IllegalStateException(e);
    }
    List<GridColumn> columns = new ArrayList<>();
    int start = 0;
    if (!records.isEmpty()) {
      Object[] first = records.get(0);
      boolean header = myFormat.headerRecord != null;
      for (int i = 0; i < first.length; i++) {
        columns.add(new DataConsumer.Column(i, header ? String.valueOf(first[i]) : "C" + (i + 1), Types.VARCHAR, "TEXT", String.class.getName()));
      }
      if (header) start = 1;
    }
    List<GridRow> rows = new ArrayList<>();
    for (int i = start; i < records.size(); i++) {
      Object[] row = new Object[columns.size()];
      System.arraycopy(records.get(i), 0, row, 0, Math.min(row.length, records.get(i).length));
      rows.add(DataConsumer.Row.create(rows.size() + 1, row));
    }
    myModel.setColumns(columns);
    myModel.addRows(rows);
    myPageModel.update(1, rows.size(), rows.size(), true);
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
