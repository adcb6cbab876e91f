package com.intellij.database.console;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StoragePathMacros;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.TreeMap;

/** The search path chosen for each console or query file of the project (by the file's URL), kept in the workspace. */
@Service(Service.Level.PROJECT)
@State(name = "SearchPathStorage", storages = @Storage(StoragePathMacros.WORKSPACE_FILE))
public final class SearchPathStorage implements PersistentStateComponent<SearchPathStorage.MyState> {
  private MyState myState = new MyState();

  public static @NotNull SearchPathStorage getInstance(@NotNull Project project) {
    return project.getService(SearchPathStorage.class);
  }

  public @Nullable SearchPath getSelectedSearchPath(@NotNull VirtualFile file, @NotNull LocalDataSource dataSource) {
    synchronized (myState) {
      return SearchPath.deserialize(myState.paths.get(file.getUrl()));
    }
  }

  public void setSelectedSearchPath(@NotNull VirtualFile file, @Nullable SearchPath path) {
    synchronized (myState) {
      if (path == null) myState.paths.remove(file.getUrl());
      else myState.paths.put(file.getUrl(), path.serialize());
    }
  }

  /** Gives the file {@code to} the search path chosen for {@code from}. */
  public void copySearchPathTo(@NotNull VirtualFile from, @NotNull VirtualFile to, @NotNull LocalDataSource dataSource) {
    setSelectedSearchPath(to, getSelectedSearchPath(from, dataSource));
  }

  @Override
  public @NotNull MyState getState() {
    return myState;
  }

  @Override
  public void loadState(@NotNull MyState state) {
    myState = state;
  }

  public static final class MyState {
    public Map<String, String> paths = new TreeMap<>();
  }
}
