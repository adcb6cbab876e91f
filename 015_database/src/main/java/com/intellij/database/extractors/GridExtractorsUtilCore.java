// Stand-in for the data grid platform: runs an extractor over rows and columns.
package com.intellij.database.extractors;

import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.util.Out;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class GridExtractorsUtilCore {
  private GridExtractorsUtilCore() {
  }

  /** Writes one value as the formatter has it for display. */
  public static final class SingleValueExtractor {
    private final ObjectFormatter myFormatter;
    private final java.util.function.Function<ObjectFormatterMode, ObjectFormatterConfig> myConfigProvider;

    SingleValueExtractor(@NotNull ObjectFormatter formatter, @NotNull java.util.function.Function<ObjectFormatterMode, ObjectFormatterConfig> configProvider) {
      myFormatter = formatter;
      myConfigProvider = configProvider;
    }

    public void extract(@NotNull Out out, @org.jetbrains.annotations.Nullable Object value, @NotNull GridColumn column) {
      String text = myFormatter.objectToString(value, column, myConfigProvider.apply(ObjectFormatterMode.DISPLAY));
      out.appendText(text == null ? "null" : text);
    }
  }

  public static @NotNull SingleValueExtractor getSingleValueExtractor(@NotNull ObjectFormatter formatter,
                                                                      @NotNull java.util.function.Function<ObjectFormatterMode, ObjectFormatterConfig> configProvider) {
    return new SingleValueExtractor(formatter, configProvider);
  }

  /** The rows as the extractor's table, or transposed (a row a column) as the config says. */
  public static void extract(@NotNull Out out, @NotNull ExtractionConfig config, @NotNull List<? extends GridColumn> columns,
                             @NotNull HtmlValuesExtractor extractor, @NotNull List<? extends GridRow> rows, int @NotNull [] columnNumbers) {
    if (config.transposed) extractor.extractTransposed(out, columns, rows, columnNumbers);
    else extractor.extract(out, columns, rows, columnNumbers);
  }

  public static void extract(@NotNull Out out, @NotNull List<? extends GridColumn> columns, @NotNull HtmlValuesExtractor extractor,
                             @NotNull List<? extends GridRow> rows, int @NotNull [] columnNumbers) {
    extractor.extract(out, columns, rows, columnNumbers);
  }
}
