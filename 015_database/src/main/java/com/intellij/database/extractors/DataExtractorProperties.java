// Stand-in for the data grid platform: the extractor format chosen in the IDE (the default of the grids).
package com.intellij.database.extractors;

import com.intellij.database.settings.CsvSettings;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Consumer;

public final class DataExtractorProperties {
  private static final String KEY = "database.data.extractor";

  private DataExtractorProperties() {
  }

  public static @NotNull DataExtractorFactory getCurrentExtractorFactory(@Nullable Project project, @NotNull Consumer<String> pluginSuggester,
                                                                          @Nullable CsvSettings settings) {
    String id = PropertiesComponent.getInstance().getValue(KEY);
    DataExtractorFactory factory = id == null ? null : DataExtractorFactories.findById(id, pluginSuggester, settings);
    return factory != null ? factory : DataExtractorFactories.SQL_INSERTS;
  }

  /** Whether the extractors leave out generated (identity) columns: the default of the grids. */
  public static boolean isSkipGeneratedColumns() {
    return PropertiesComponent.getInstance().getBoolean(KEY + ".skip.generated");
  }

  public static void setSkipGeneratedColumns(boolean skip) {
    PropertiesComponent.getInstance().setValue(KEY + ".skip.generated", skip);
  }

  /** Whether the extractors leave out computed columns: the default of the grids. */
  public static boolean isSkipComputed() {
    return PropertiesComponent.getInstance().getBoolean(KEY + ".skip.computed");
  }

  public static void setSkipComputed(boolean skip) {
    PropertiesComponent.getInstance().setValue(KEY + ".skip.computed", skip);
  }

  public static void setCurrentExtractorFactory(@NotNull DataExtractorFactory factory) {
    PropertiesComponent.getInstance().setValue(KEY, factory.getId());
  }
}
