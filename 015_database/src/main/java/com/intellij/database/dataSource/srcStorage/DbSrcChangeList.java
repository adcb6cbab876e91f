/*
 * Publishes one data source's changed database source files as a read-only VCS change list.
 * updateChanges rebuilds the map from file to Change in two passes. The first pass keeps earlier
 * entries that the tracker still marks as changed. The second pass walks the given roots and
 * builds a fresh Change for each changed file, using a conflict change when a separate base
 * revision exists. The new map is published through a volatile field as an immutable copy, so
 * getChanges sees the whole old map or the whole new one. The list name is read from the data
 * source on construction and again on each update.
 */
package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.UrlFilePath;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ChangeList;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileVisitor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbSrcChangeList implements ChangeList {
  private final Project myProject;
  private final String myDataSourceId;
  /**
   * Never changed in place; updateChanges swaps in a whole new immutable map.
   */
  private volatile Map<VirtualFile, Change> myChanges = Collections.emptyMap();
  private String myName;

  public DbSrcChangeList(@Nullable Project project, @NotNull String dataSourceId) {
    myProject = project;
    myDataSourceId = dataSourceId;

    updateName();
  }

  @Override
  public Collection<Change> getChanges() {
    // Returns the values of whichever map is current at call time; a later update swaps the map
    // rather than changing this collection.
    return myChanges == null ? Collections.emptyList() : myChanges.values();
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public String getComment() {
    return null;
  }

  private void updateName() {
    LocalDataSource dataSource = getDataSource();
    // Falls back to "invalid" when no data source matches the stored id.
    myName = dataSource == null ? "invalid" : dataSource.getName();
  }

  public @Nullable LocalDataSource getDataSource() {
    return DbSrcUtils.findDataSource(myProject, myDataSourceId);
  }

  public void updateChanges(@NotNull Iterable<VirtualFile> files) {
    DbSrcFileStatus fileStatus = DbSrcChangesTracker.getInstance(null).getFileStatus();
    Map<VirtualFile, Change> oldChanges =  myChanges;
    Map<VirtualFile, Change> newChanges = new HashMap<>();
    // Keeps earlier changes outside the given roots, so updating one subtree does not drop changes
    // found elsewhere; each kept Change object is reused as is.
    for (var entry : oldChanges.entrySet()) {
      var status = fileStatus.getStatus(entry.getKey());
      if (status.getStatus() != null) {
        newChanges.put(entry.getKey(), entry.getValue());
      }
    }
    for (VirtualFile file : files) {
      VfsUtilCore.visitChildrenRecursively(file, new VirtualFileVisitor<Void>() {
        @Override
        public boolean visitFile(@NotNull VirtualFile file) {
          // Directories get no Change but return true so their children are still visited.
          if (file.isDirectory()) return true;
          DbSrcFileStatus.StatusEntry status = fileStatus.getStatus(file);
          if (status.getStatus() != null) {
            UrlFilePath path = new UrlFilePath(file);
            // Null when the status has no original URL or that URL resolves to no file; the Change
            // then has no before revision.
            ContentRevision originalRevision = getContentRevision(path, status.getOriginalFileUrl(), DbSrcChangesTrackerBase.REMOTE);
            // a separate base revision exists only when it differs from the original one, i.e. on conflict
            ContentRevision baseRevision = Objects.equals(status.getBaseFileUrl(), status.getOriginalFileUrl()) ? null :
              getContentRevision(path, status.getBaseFileUrl(), DbSrcChangesTrackerBase.BEFORE);
            ContentRevision localRevision = new DbContentRevision(file, path, DbSrcChangesTrackerBase.LOCAL);
            // Equal base and original URLs yield a plain Change (original to local); different
            // URLs yield a DbConflictChange that carries base, local and original.
            Change change = baseRevision == null ? new Change(originalRevision, localRevision, status.getStatus()) :
              new DbConflictChange(baseRevision, localRevision, originalRevision, status.getStatus());
            newChanges.put(file, change);
          }
          return true;
        }

        private static @Nullable ContentRevision getContentRevision(@NotNull UrlFilePath path, @Nullable String url, @NotNull VcsRevisionNumber revision) {
          VirtualFile virtualFile = url == null ? null : VirtualFileManager.getInstance().findFileByUrl(url);
          return virtualFile == null ? null : new DbContentRevision(virtualFile, path, revision);
        }
      });
    }
    updateName();
    // The name is refreshed before the new map is published.
    myChanges = Map.copyOf(newChanges);
  }
}
