// Stand-in for the data grid platform: the extractor formats known, and the one chosen for a grid.
package com.intellij.database.extractors;

import com.intellij.database.csv.CsvFormat;
import com.intellij.database.csv.CsvFormatsSettings;
import com.intellij.database.extensions.ExtractorScripts;
import com.intellij.openapi.project.Project;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.settings.CsvSettings;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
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

  public static final DataExtractorFactory CSV = csv(CsvFormat.CSV);
  public static final DataExtractorFactory TSV = csv(CsvFormat.TSV);
  public static final DataExtractorFactory JSON = new Simple("JSON", "JSON", "json", c -> new TextFormatExtractors.Json(c.getObjectFormatter()));
  public static final DataExtractorFactory SQL_INSERTS = new SqlInsertsExtractorFactory();

  /** The format of rows as records of the CSV format (TSV files for tab-separated ones). */
  private static @NotNull DataExtractorFactory csv(@NotNull CsvFormat format) {
    String extension = "\t".equals(format.dataRecord.valueSeparator) ? "tsv" : "csv";
    return new Simple(format.id, format.name, extension, c -> new CsvFormatExtractor(format, c.getObjectFormatter(), extension));
  }

  /** The formats besides the CSV ones: JSON and the database's (SQL statements, Excel). */
  public static @NotNull List<DataExtractorFactory> getBuiltInFactories() {
    List<DataExtractorFactory> factories = new ArrayList<>(List.of(JSON));
    factories.addAll(DbExtractorsHelper.INSTANCE.getBuiltInFactories());
    return factories;
  }

  /** The user's CSV formats, the built-in formats and the extractor scripts of the config folder. */
  public static @NotNull List<DataExtractorFactory> getAllFactories(@Nullable CsvFormatsSettings settings) {
    List<DataExtractorFactory> factories = new ArrayList<>();
    for (CsvFormat format : settings != null ? settings.getCsvFormats() : List.of(CsvFormat.CSV, CsvFormat.TSV)) {
      factories.add(format.id.equals(CSV.getId()) ? CSV : format.id.equals(TSV.getId()) ? TSV : csv(format));
    }
    factories.addAll(getBuiltInFactories());
    for (String script : ExtractorScripts.getExtractorScriptNames()) factories.add(DbExtractorsHelper.INSTANCE.createScriptExtractorFactory(script, null));
    return factories;
  }

  public static @Nullable DataExtractorFactory findById(@NotNull String id, @Nullable BiConsumer<String, Project> installPlugin,
                                                        @Nullable CsvFormatsSettings settings) {
    for (DataExtractorFactory f : getAllFactories(settings)) {
      if (f.getId().equals(id)) return f;
    }
    return null;
  }

  public static @Nullable DataExtractorFactory findById(@NotNull String id, @NotNull Consumer<String> pluginSuggester, @Nullable CsvSettings settings) {
    return findById(id, (BiConsumer<String, Project>)null, settings);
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
