// Stand-in for the data grid platform: the extractor formats known, and the one chosen for a grid.
package com.intellij.database.extractors;

import com.intellij.database.csv.CsvFormat;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.settings.CsvSettings;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public final class DataExtractorFactories {
  private static final Key<DataExtractorFactory> FACTORY_KEY = Key.create("DataExtractorFactories.FACTORY");

  private DataExtractorFactories() {
  }

  private record Simple(String id, String name, String extension, Function<ExtractorConfig, DataExtractor> creator) implements DataExtractorFactory {
    @Override public @NotNull String getId() { return id; }
    @Override public @NotNull String getName() { return name; }
    @Override public @NotNull String getFileExtension() { return extension; }
    @Override public @Nullable DataExtractor createExtractor(@NotNull ExtractorConfig config) { return creator.apply(config); }
  }

  public static final DataExtractorFactory CSV = new Simple(CsvFormat.CSV.id, "CSV", "csv", c -> new CsvFormatExtractor(CsvFormat.CSV, c.getObjectFormatter(), "csv"));
  public static final DataExtractorFactory TSV = new Simple(CsvFormat.TSV.id, "TSV", "tsv", c -> new CsvFormatExtractor(CsvFormat.TSV, c.getObjectFormatter(), "tsv"));
  public static final DataExtractorFactory JSON = new Simple("JSON", "JSON", "json", c -> new TextFormatExtractors.Json(c.getObjectFormatter()));
  public static final DataExtractorFactory HTML = new Simple("HTML Table", "HTML Table", "html", c -> new TextFormatExtractors.Html(c.getObjectFormatter()));
  public static final DataExtractorFactory MARKDOWN = new Simple("Markdown", "Markdown", "md", c -> new TextFormatExtractors.Markdown(c.getObjectFormatter()));
  public static final DataExtractorFactory SQL_INSERTS = new SqlInsertsExtractorFactory();

  public static @NotNull List<DataExtractorFactory> getBuiltInFactories() {
    return List.of(CSV, TSV, JSON, HTML, MARKDOWN, SQL_INSERTS, new SqlUpdatesExtractorFactory(), new WhereClauseExtractorFactory());
  }

  public static @NotNull List<DataExtractorFactory> getAllFactories(@Nullable CsvSettings settings) {
    return new ArrayList<>(getBuiltInFactories());
  }

  public static @Nullable DataExtractorFactory findById(@NotNull String id, @NotNull Consumer<String> pluginSuggester, @Nullable CsvSettings settings) {
    for (DataExtractorFactory f : getAllFactories(settings)) {
      if (f.getId().equals(id)) return f;
    }
    return null;
  }

  public static @NotNull DataExtractorFactory getExtractorFactory(@NotNull CoreGrid<?, ?> grid, @NotNull Consumer<String> pluginSuggester) {
    DataExtractorFactory factory = grid.getUserData(FACTORY_KEY);
    return factory != null ? factory : DataExtractorProperties.getCurrentExtractorFactory(grid.getProject(), pluginSuggester, CsvSettings.getSettings());
  }

  private static final Key<Boolean> SKIP_GENERATED_KEY = Key.create("DataExtractorFactories.SKIP_GENERATED");
  private static final Key<Boolean> SKIP_COMPUTED_KEY = Key.create("DataExtractorFactories.SKIP_COMPUTED");

  /** Whether the grid's extractors leave out generated columns: the grid's own choice, else the default. */
  public static boolean getSkipGeneratedColumns(@NotNull CoreGrid<?, ?> grid) {
    Boolean skip = grid.getUserData(SKIP_GENERATED_KEY);
    return skip != null ? skip : DataExtractorProperties.isSkipGeneratedColumns();
  }

  public static void setSkipGeneratedColumns(@NotNull CoreGrid<?, ?> grid, boolean skip) {
    grid.putUserData(SKIP_GENERATED_KEY, skip);
  }

  /** Whether the grid's extractors leave out computed columns: the grid's own choice, else the default. */
  public static boolean getSkipComputedColumns(@NotNull CoreGrid<?, ?> grid) {
    Boolean skip = grid.getUserData(SKIP_COMPUTED_KEY);
    return skip != null ? skip : DataExtractorProperties.isSkipComputed();
  }

  public static void setSkipComputedColumns(@NotNull CoreGrid<?, ?> grid, boolean skip) {
    grid.putUserData(SKIP_COMPUTED_KEY, skip);
  }

  public static void setExtractorFactory(@NotNull DataGrid grid, @Nullable DataExtractorFactory factory) {
    grid.putUserData(FACTORY_KEY, factory);
  }
}
