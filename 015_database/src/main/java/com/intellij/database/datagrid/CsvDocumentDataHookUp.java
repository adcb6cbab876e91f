// Stand-in for the data grid platform: a hook-up over the text of a CSV document (parsed with its format).
package com.intellij.database.datagrid;

import com.intellij.database.csv.CsvFormat;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CsvDocumentDataHookUp extends GridDataHookUpBase {
  private final Document myDocument;
  private CsvFormat myFormat;
  private final GridLoader myLoader;

  public CsvDocumentDataHookUp(@NotNull Project project, @NotNull CsvFormat format, @NotNull Document document) {
    super(project, new DataGridListModel());
    myDocument = document;
    myFormat = format;
    myLoader = loadingAll(this::parse);
  }

  public @NotNull Document getDocument() {
    return myDocument;
  }

  public @NotNull CsvFormat getFormat() {
    return myFormat;
  }

  public void setFormat(@NotNull CsvFormat format) {
    myFormat = format;
  }

  @Override
  public @NotNull GridLoader getLoader() {
    return myLoader;
  }

  private void parse() {
    String sep = Pattern.quote(myFormat.dataRecord.valueSeparator);
    List<String> lines = myDocument.getText().lines().filter(l -> !l.isEmpty()).toList();
    List<GridColumn> columns = new ArrayList<>();
    int start = 0;
    if (!lines.isEmpty()) {
      String[] first = lines.get(0).split(sep, -1);
      boolean header = myFormat.headerRecord != null;
      for (int i = 0; i < first.length; i++) {
        columns.add(new DataConsumer.Column(i, header ? first[i] : "C" + (i + 1), Types.VARCHAR, "TEXT", String.class.getName()));
      }
      if (header) start = 1;
    }
    List<GridRow> rows = new ArrayList<>();
    for (int i = start; i < lines.size(); i++) {
      String[] values = lines.get(i).split(sep, -1);
      Object[] row = new Object[columns.size()];
      for (int j = 0; j < row.length && j < values.length; j++) row[j] = values[j];
      rows.add(DataConsumer.Row.create(rows.size() + 1, row));
    }
    myModel.setColumns(columns);
    myModel.addRows(rows);
    myPageModel.update(1, rows.size(), rows.size(), true);
  }
}
