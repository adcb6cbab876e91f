package com.intellij.database.csv;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;

/** Where the CSV formats are kept (an application service). */
public interface CsvSettingsService {
  static @NotNull CsvSettingsService getInstance() {
    return ApplicationManager.getApplication().getService(CsvSettingsService.class);
  }

  @NotNull CsvFormatsSettings getCsvSettings();
}
