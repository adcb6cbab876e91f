package com.intellij.database.dataSource;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/** Which data source each file (console, query file) runs its statements against; kept in the project's workspace. */
@Service(Service.Level.PROJECT)
@State(name = "DataSourcePerFileMappings", storages = @Storage("dataSourceMappings.xml"))
public final class DataSourcePerFileMappingsImpl implements PersistentStateComponent<DataSourcePerFileMappingsImpl.MappingsState>,
                                                           com.intellij.database.console.DataSourcePerFileMappings {
  private final Project myProject;
  /** File URL to data source id. */
  private final Map<String, String> myMappings = new LinkedHashMap<>();

  private final CoroutineScope myScope;

  public DataSourcePerFileMappingsImpl(@NotNull Project project, @NotNull CoroutineScope scope) {
    myProject = project;
    myScope = scope;
  }

  /** A removed data source's files lose their mapping. */
  @Override
  public void initializeComponent() {
    myProject.getMessageBus().connect(myScope).subscribe(DataSourceStorage.TOPIC, new DataSourceStorage.Listener() {
      @Override
      public void dataSourceRemoved(@NotNull LocalDataSource dataSource) {
        BuildersKt.launch(myScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                          new DataSourcePerFileMappingsImplRemovedDataSourceMappingsDropper(DataSourcePerFileMappingsImpl.this, dataSource));
      }
    });
  }

  public static @NotNull DataSourcePerFileMappingsImpl getInstance(@NotNull Project project) {
    return project.getService(DataSourcePerFileMappingsImpl.class);
  }

  public static @Nullable LocalDataSource getDataSourcePerFileMapping(@NotNull Project project, @Nullable VirtualFile file) {
    return file == null ? null : getInstance(project).getMapping(file);
  }

  public static void setDataSourcePerFileMapping(@NotNull Project project, @Nullable VirtualFile file, @Nullable LocalDataSource dataSource) {
    if (file != null) getInstance(project).setMapping(file, dataSource);
  }

  @Override
  public @NotNull Map<VirtualFile, LocalDataSource> getMappings() {
    Map<VirtualFile, LocalDataSource> result = new LinkedHashMap<>();
    Map<String, String> copy;
    synchronized (myMappings) {
      copy = new LinkedHashMap<>(myMappings);
    }
    copy.forEach((url, id) -> {
      VirtualFile file = com.intellij.openapi.vfs.VirtualFileManager.getInstance().findFileByUrl(url);
      LocalDataSource dataSource = DataSourceStorage.getProjectStorage(myProject).getDataSourceById(id);
      if (file != null && dataSource != null) result.put(file, dataSource);
    });
    return result;
  }

  @Override
  public void setMappings(@NotNull Map<VirtualFile, LocalDataSource> newMappings) {
    synchronized (myMappings) {
      myMappings.clear();
      newMappings.forEach((file, dataSource) -> myMappings.put(file.getUrl(), dataSource.getUniqueId()));
    }
  }

  @Override
  public @Nullable LocalDataSource getMapping(@NotNull VirtualFile file) {
    String id;
    synchronized (myMappings) {
      id = myMappings.get(file.getUrl());
    }
    return id == null ? null : DataSourceStorage.getProjectStorage(myProject).getDataSourceById(id);
  }

  public void setMapping(@NotNull VirtualFile file, @Nullable LocalDataSource dataSource) {
    synchronized (myMappings) {
      if (dataSource == null) myMappings.remove(file.getUrl());
      else myMappings.put(file.getUrl(), dataSource.getUniqueId());
    }
  }

  /** Sets the mapping and then, on the UI thread, runs the follow-up. */
  public void setMappingAsync(@NotNull VirtualFile file, @Nullable LocalDataSource dataSource, @NotNull Runnable then) {
    setMapping(file, dataSource);
    ApplicationManager.getApplication().invokeLater(then);
  }

  @Override
  public @NotNull MappingsState getState() {
    MappingsState state = new MappingsState();
    synchronized (myMappings) {
      state.mappings.putAll(myMappings);
    }
    return state;
  }

  @Override
  public void loadState(@NotNull MappingsState state) {
    synchronized (myMappings) {
      myMappings.clear();
      myMappings.putAll(state.mappings);
    }
  }

  public static final class MappingsState {
    public Map<String, String> mappings = new LinkedHashMap<>();
  }
}
