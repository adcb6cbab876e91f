package com.intellij.database.dataSource;

import com.intellij.openapi.util.SimpleModificationTracker;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.UUID;

/** What every kind of data source has: an id, a name, a comment, a folder in the explorer and a storage scope. */
public abstract class AbstractDataSource extends SimpleModificationTracker implements com.intellij.database.model.RawDataSource {
  /** The node of the data source in the explorer. */
  public final com.intellij.database.view.DataSourceNode node = new com.intellij.database.view.DataSourceNode(this);

  protected AbstractDataSource() {
    com.intellij.database.BasicModelRegistry.instance().register(this);
  }

  private @NotNull String myUniqueId = UUID.randomUUID().toString();
  private @NotNull String myName = "";
  private @Nullable String myComment;
  private @Nullable String myGroupName;
  private @NotNull DataSourceStorageScope myStorageScope = DataSourceStorageScope.DSSS_PROJECT;

  /** Changes the data source: runs the change, then saves it in the storage that keeps it, whose listeners hear of it. */
  public void modify(@NotNull Runnable change) {
    change.run();
    incModificationCount();
    if (!(this instanceof LocalDataSource local)) return;
    DataSourceStorage.getStorage().updateDataSource(local);
    for (com.intellij.openapi.project.Project project : com.intellij.openapi.project.ProjectManager.getInstance().getOpenProjects()) {
      DataSourceStorage.getProjectStorage(project).updateDataSource(local);
    }
  }

  public @NotNull String getUniqueId() {
    return myUniqueId;
  }

  public void setUniqueId(@NotNull String uniqueId) {
    myUniqueId = uniqueId;
  }

  public @NotNull String getName() {
    return myName;
  }

  public void setName(@NotNull String name) {
    myName = name;
    incModificationCount();
  }

  public @Nullable String getComment() {
    return myComment;
  }

  public void setComment(@Nullable String comment) {
    myComment = comment;
    incModificationCount();
  }

  /** The explorer folder the data source is shown in ("a/b" for nested folders), or null for the top level. */
  public @Nullable String getGroupName() {
    return myGroupName;
  }

  public void setGroupName(@Nullable String groupName) {
    myGroupName = groupName == null || groupName.isEmpty() ? null : groupName;
    incModificationCount();
  }

  public @NotNull DataSourceStorageScope getStorageScope() {
    return myStorageScope;
  }

  public void setStorageScope(@NotNull DataSourceStorageScope storageScope) {
    myStorageScope = storageScope;
  }

  public boolean isGlobal() {
    return myStorageScope == DataSourceStorageScope.DSSS_APPLICATION;
  }

  @Override
  public String toString() {
    return myName;
  }
}
