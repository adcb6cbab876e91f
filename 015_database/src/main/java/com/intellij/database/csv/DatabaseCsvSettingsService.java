/*
 * Supplies CSV format settings by returning the shared database settings object.
 */
package com.intellij.database.csv;

import com.intellij.database.settings.DatabaseSettings;

import org.jetbrains.annotations.NotNull;

public final class DatabaseCsvSettingsService implements CsvSettingsService {
  @Override
  public @NotNull CsvFormatsSettings getCsvSettings() {
    return DatabaseSettings.getSettings();
  }
}
