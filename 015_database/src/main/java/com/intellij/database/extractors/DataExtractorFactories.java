// Stand-in for the data grid platform: the extractor formats known, and the one chosen for a grid.
package com.intellij.database.extractors;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.settings.CsvSettings;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class DataExtractorFactories {
  private static final Key<DataExtractorFactory> FACTORY_KEY = Key.create("DataExtractorFactories.FACTORY");

  private DataExtractorFactories() {
  }

  private record Simple(String id, String name) implements DataExtractorFactory {
    @Override public @NotNull String getId() { return id; }
    @Override public @NotNull String getName() { return name; }
  }

  public static final DataExtractorFactory CSV = new Simple("Comma-separated (CSV)_id", "CSV");
  public static final DataExtractorFactory TSV = new Simple("Tab-separated (TSV)_id", "TSV");
  public static final DataExtractorFactory SQL_INSERTS = new Simple("SQL-Insert-Statements.sql.groovy", "SQL Inserts");

  public static @NotNull List<DataExtractorFactory> getBuiltInFactories() {
    return List.of(CSV, TSV, SQL_INSERTS);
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

  public static @NotNull DataExtractorFactory getExtractorFactory(@NotNull DataGrid grid, @NotNull Consumer<String> pluginSuggester) {
    DataExtractorFactory factory = grid.getUserData(FACTORY_KEY);
    return factory != null ? factory : DataExtractorProperties.getCurrentExtractorFactory(grid.getProject(), pluginSuggester, CsvSettings.getSettings());
  }

  public static void setExtractorFactory(@NotNull DataGrid grid, @Nullable DataExtractorFactory factory) {
    grid.putUserData(FACTORY_KEY, factory);
  }
}
