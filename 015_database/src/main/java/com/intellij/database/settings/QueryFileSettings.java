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
    /** The start of the names that migrated consoles get. */
    public @NotNull String fileNameTemplate = "Query";
    /** Whether the user was asked to attach the query files' folder to the project. */
    public boolean askedToAttachProjectDirectory;
    /** The folder a query file was last made in. */
    public @Nullable String lastUsedQueriesDirectory;
  }

  private SettingsState myState = new SettingsState();
  private final kotlinx.coroutines.CoroutineScope myScope;

  public QueryFileSettings(@NotNull kotlinx.coroutines.CoroutineScope scope) {
    myScope = scope;
  }

  /** The scope of work started for the project's query files (it ends with the project). */
  public @NotNull kotlinx.coroutines.CoroutineScope getScope() {
    return myScope;
  }

  /** The project's default folder for query files: "queries" in the project folder; null for a project without a folder. */
  public static @Nullable Path getDefaultQueriesPath(@NotNull Project project) {
    String base = project.getBasePath();
    return base == null ? null : getValidPathOrNull(Path.of(base, "queries"));
  }

  /** The path made absolute, or null when there is none or it is not absolute. */
  public static @Nullable Path getValidPathOrNull(@Nullable Path path) {
    return path == null || !path.isAbsolute() ? null : path.normalize();
  }

  /** The name (without extension) of a query file of the data source: the template, then the data source's name. */
  public static @NotNull String getNameForQueryFile(@NotNull String template, @NotNull String dataSourceName) {
    String name = template + "_" + dataSourceName;
    String valid = QueryFileAppSettings.getValidFileNameOrNull(name.replaceAll("[/\\\\:*?\"<>|]", "_"));
    return valid == null ? template : valid;
  }

  public void setQueriesDirectory(@Nullable Path directory) {
    myState.queriesDirectory = directory == null ? null : directory.toString();
  }

  /** The folder a query file was last made in, or null. */
  public @Nullable Path getLastUsedQueriesDirectory() {
    String dir = myState.lastUsedQueriesDirectory;
    return dir == null ? null : getValidPathOrNull(Path.of(dir));
  }

  public void setLastUsedQueriesDirectory(@Nullable Path directory) {
    myState.lastUsedQueriesDirectory = directory == null ? null : directory.toString();
  }

  public @NotNull String getFileNameTemplate() {
    return myState.fileNameTemplate;
  }

  public void setFileNameTemplate(@NotNull String template) {
    myState.fileNameTemplate = template;
  }

  public void setAskedToAttachProjectDirectory() {
    myState.askedToAttachProjectDirectory = true;
  }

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
