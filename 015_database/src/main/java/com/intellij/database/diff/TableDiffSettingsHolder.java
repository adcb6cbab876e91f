package com.intellij.database.diff;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import org.jetbrains.annotations.NotNull;

/** How two tables are compared (kept with the application's settings). */
@State(name = "TableDiffSettings", storages = @Storage("tableDiff.xml"))
public final class TableDiffSettingsHolder implements PersistentStateComponent<TableDiffSettingsHolder.Settings> {
  public static class Settings {
    /** Columns of the same name are the same column when the tables have different columns. */
    public boolean matchColumnNames = true;
    /** Columns one table has and the other hasn't are found by the values of the first rows (else the last ones are dropped). */
    public boolean detectColumnInsertion = true;
    /** Rows that differ in at most this many cells are one changed row (0: any difference makes a removed and an added row). */
    public int columnMismatchThreshold = 1;
    /** How many first rows find the inserted columns. */
    public int columnDetectionSample = 100;
  }

  private Settings mySettings = new Settings();

  public static @NotNull TableDiffSettingsHolder getInstance() {
    return ApplicationManager.getApplication().getService(TableDiffSettingsHolder.class);
  }

  @Override
  public @NotNull Settings getState() {
    return mySettings;
  }

  @Override
  public void loadState(@NotNull Settings state) {
    mySettings = state;
  }
}
