// Stand-in for the data grid platform: a hook-up over the text of a CSV document, or of a part of it (parsed with its format);
// an edit writes the rows it changed back in the format, the others as they were.
package com.intellij.database.datagrid;

import com.intellij.database.csv.CsvFormat;
import com.intellij.database.csv.CsvRecordFormat;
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
import java.util.Arrays;
import java.util.List;

public class CsvDocumentDataHookUp extends DocumentDataHookUp {
  private CsvFormat myFormat;
  /** The records read (the header's names, then the rows) and their text, each up to the next record's line. */
  private final List<Object[]> myRecords = new ArrayList<>();
  private final List<String> myRecordTexts = new ArrayList<>();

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
    List<Integer> lines = new ArrayList<>();
    try {
      for (ReaderTask.Result result = source.read(); result != null; result = source.read()) {
        for (int i = 0; i < result.getRecords().getLinesCount(); i++) lines.add((int)result.getRecords().getLine(i));
        records.addAll(result.getRecords().getRecords());
      }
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
    myRecords.clear();
    if (start == 1) myRecords.add(ContainerUtil.map2Array(columns, Object.class, GridColumn::getName));
    List<GridRow> rows = new ArrayList<>();
    for (int i = start; i < records.size(); i++) {
      Object[] row = new Object[columns.size()];
      System.arraycopy(records.get(i), 0, row, 0, Math.min(row.length, records.get(i).length));
      rows.add(DataConsumer.Row.create(rows.size() + 1, row));
      myRecords.add(row.clone());
    }
    String all = getText();
    List<Integer> lineStarts = new ArrayList<>(List.of(0));
    for (int i = all.indexOf('\n'); i >= 0; i = all.indexOf('\n', i + 1)) lineStarts.add(i + 1);
    myRecordTexts.clear();
    // a record's text runs from its line to the next record's (records on lines of their own: else no text is kept)
    if (!myFormat.dataRecord.recordSeparator.contains("\n")) myRecords.clear();
    for (int i = 0; i < myRecords.size(); i++) {
      myRecordTexts.add(all.substring(lineStarts.get(lines.get(i) - 1), i + 1 < lines.size() ? lineStarts.get(lines.get(i + 1) - 1) : all.length()));
    }
    myModel.setColumns(columns);
    myModel.addRows(rows);
    myPageModel.update(1, rows.size(), rows.size(), true);
  }

  @Override
  protected @NotNull String toText(@NotNull List<GridColumn> columns, @NotNull List<Object[]> rows) {
    StringBuilder sb = new StringBuilder();
    int next = 0;
    if (myFormat.headerRecord != null) next = append(sb, next, myFormat.headerRecord, ContainerUtil.map2Array(columns, Object.class, GridColumn::getName));
    for (Object[] row : rows) next = append(sb, next, myFormat.dataRecord, row);
    // a part that ended without a record separator (a selection inside a line) ends so again
    String separator = myFormat.dataRecord.recordSeparator;
    return getText().endsWith(separator) || sb.isEmpty() ? sb.toString() : sb.substring(0, sb.length() - separator.length());
  }

  /**
   * Appends the text of the first record from the index on that was read with these values, as it was (records edited or deleted
   * before it are passed over), else the values as a record of the format after the empty lines that came before the record at
   * the index; returns the index of the record to look from next.
   */
  private int append(@NotNull StringBuilder sb, int next, @NotNull CsvRecordFormat format, Object @NotNull [] values) {
    for (int i = next; i < myRecords.size(); i++) {
      if (!Arrays.equals(myRecords.get(i), values)) continue;
      String text = myRecordTexts.get(i);
      sb.append(text.endsWith(format.recordSeparator) ? text : text + format.recordSeparator);
      return i + 1;
    }
    String replaced = next < myRecordTexts.size() ? myRecordTexts.get(next) : "";
    sb.append(replaced, 0, replaced.length() - replaced.replaceFirst("^(\\r?\\n)+", "").length());
    sb.append(CsvFormatExtractor.recordText(format, ContainerUtil.map(values, v -> v == null ? null : String.valueOf(v))));
    return next;
  }
}
