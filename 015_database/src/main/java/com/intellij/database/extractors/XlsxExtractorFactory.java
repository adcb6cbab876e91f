package com.intellij.database.extractors;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.dump.ExtractionHelper;
import com.intellij.database.util.Out;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jetbrains.annotations.NotNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

/** Rows as an Excel workbook (.xlsx) of one sheet: the column names, a row each; numbers and truth values as such, NULL an empty cell. */
public class XlsxExtractorFactory implements DataExtractorFactory {
  @Override
  public @NotNull String getId() {
    return "Excel (xlsx)";
  }

  @Override
  public @NotNull String getName() {
    return "Excel (xlsx)";
  }

  @Override
  public boolean supportsText() {
    return false;
  }

  @Override
  public @NotNull String getFileExtension() {
    return "xlsx";
  }

  @Override
  public @NotNull DataExtractor createExtractor(@NotNull ExtractorConfig config) {
    return new TextDataExtractor(config.getObjectFormatter(), "xlsx") {
      private final XSSFWorkbook myWorkbook = new XSSFWorkbook();
      private final Sheet mySheet = myWorkbook.createSheet();

      @Override
      protected void header(@NotNull Out out, @NotNull List<GridColumn> columns, @NotNull ExtractionConfig config) {
        if (!(out instanceof ExtractionHelper.BinaryOut)) throw new IllegalStateException("an Excel workbook goes to a file only");
        if (!config.addColumnHeader) return;
        Row row = mySheet.createRow(0);
        for (int i = 0; i < columns.size(); i++) row.createCell(i).setCellValue(columns.get(i).getName());
      }

      @Override
      protected void row(@NotNull Out out, @NotNull List<GridColumn> columns, @NotNull GridRow gridRow, int index) {
        Row row = mySheet.createRow(mySheet.getPhysicalNumberOfRows());
        for (int i = 0; i < columns.size(); i++) {
          Object value = columns.get(i).getValue(gridRow);
          if (value instanceof Number n) row.createCell(i).setCellValue(n.doubleValue());
          else if (value instanceof Boolean b) row.createCell(i).setCellValue(b);
          else if (value != null) row.createCell(i).setCellValue(text(columns.get(i), gridRow));
        }
      }

      @Override
      protected void footer(@NotNull Out out, @NotNull List<GridColumn> columns, int rowCount) {
        try (myWorkbook) {
          ByteArrayOutputStream bytes = new ByteArrayOutputStream();
          myWorkbook.write(bytes);
          ((ExtractionHelper.BinaryOut)out).write(bytes.toByteArray());
        }
        catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }
    };
  }
}
