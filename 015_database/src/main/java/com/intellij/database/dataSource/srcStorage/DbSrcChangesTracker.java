package com.intellij.database.dataSource.srcStorage;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.ModificationTrackerListener;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.EventDispatcher;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * The changes of the source files of database objects against what the server had. The application's tracker (no project) notices
 * the files' changes and hands them on to the trackers of their projects; each tracker keeps the change lists of its data sources
 * and counts its updates.
 */
public abstract class DbSrcChangesTracker implements ModificationTracker, Disposable {
  protected final @Nullable Project myProject;
  @SuppressWarnings("rawtypes")
  protected final EventDispatcher<ModificationTrackerListener> myDispatcher = EventDispatcher.create(ModificationTrackerListener.class);
  private volatile boolean myDisposed;
  private volatile long myModificationCount;

  protected DbSrcChangesTracker(@Nullable Project project) {
    myProject = project;
    myDispatcher.addListener(tracker -> myModificationCount++);
  }

  /** The tracker of the project (null: the application's). */
  public static @NotNull DbSrcChangesTracker getInstance(@Nullable Project project) {
    return project == null ? ApplicationManager.getApplication().getService(DbSrcChangesTracker.class) :
           project.getService(DbSrcChangesTracker.class);
  }

  /** The statuses of the source files (the application's tracker's). */
  public static @NotNull DbSrcFileStatus getFileStatuses() {
    return getInstance(null).getFileStatus();
  }

  /** Saves the files' unsaved editors and brings their changes up to date at once. */
  public static void flushAndUpdateFiles(@NotNull List<? extends VirtualFile> files) {
    FileDocumentManager.getInstance().saveAllDocuments();
    getInstance(null).distributeUpdates(files);
  }

  public abstract @NotNull DbSrcFileStatus getFileStatus();

  /** Updates the changes of the files (and of the files in the folders given) in the trackers of their projects. */
  public abstract void distributeUpdates(@NotNull List<? extends VirtualFile> files);

  public @Nullable Project getProject() {
    return myProject;
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public long getModificationCount() {
    return myModificationCount;
  }

  @Override
  public void dispose() {
    myDisposed = true;
  }
}
