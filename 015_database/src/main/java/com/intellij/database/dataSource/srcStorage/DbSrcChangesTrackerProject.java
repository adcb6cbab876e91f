package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * A project's tracker: the change lists of the project's data sources, which the application's tracker updates when their files
 * change; on its start the project's source files are looked at once.
 */
public final class DbSrcChangesTrackerProject extends DbSrcChangesTrackerBase {
  public DbSrcChangesTrackerProject(@NotNull Project project) {
    super(project);
    project.getMessageBus().connect(this).subscribe(DataSourceStorage.TOPIC, new DbSrcDataSourceListener(this));
    ((DbSrcChangesTrackerApplication)getInstance(null)).validate(project);
  }

  @Override
  public @NotNull DbSrcFileStatus getFileStatus() {
    return getInstance(null).getFileStatus();
  }

  @Override
  public void distributeUpdates(@NotNull List<? extends VirtualFile> files) {
    getInstance(null).distributeUpdates(files);
  }
}
