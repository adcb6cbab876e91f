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

  public static void setCurrentExtractorFactory(@NotNull DataExtractorFactory factory) {
    PropertiesComponent.getInstance().setValue(KEY, factory.getId());
  }
}
