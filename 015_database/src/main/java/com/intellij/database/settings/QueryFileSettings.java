package com.intellij.database.settings;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;

/** The project's query files settings: the folder new query files go to. */
@Service(Service.Level.PROJECT)
@State(name = "QueryFileSettings", storages = @Storage(StoragePathMacros.WORKSPACE_FILE))
public final class QueryFileSettings implements PersistentStateComponent<QueryFileSettings.SettingsState> {
  public static final class SettingsState {
    public @Nullable String queriesDirectory;
  }

  private SettingsState myState = new SettingsState();

  public static @NotNull QueryFileSettings getInstance(@NotNull Project project) {
    return project.getService(QueryFileSettings.class);
  }

  /** The folder of the project's query files, or null when none is set or the setting is no path. */
  public @Nullable Path getQueriesDirectory() {
    String dir = myState.queriesDirectory;
    if (dir == null || dir.isEmpty()) return null;
    try {
      return Path.of(dir);
    }
    catch (InvalidPathException e) {
      return null;
    }
  }

  @Override
  public @NotNull SettingsState getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull SettingsState state) {
    myState = state;
  }
}
