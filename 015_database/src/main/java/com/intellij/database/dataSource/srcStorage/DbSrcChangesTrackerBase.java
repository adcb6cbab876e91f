/*
 * Keeps one source change list per data source id, in a map that is guarded by synchronizing on
 * the map itself, and routes file updates to those lists. The nested listener fills the map from
 * the project or application data source storage, then keeps it in step as sources are added and
 * removed. A project tracker skips application-scoped sources, which the application-level tracker
 * (null project) holds. updateFiles groups the given files by data source and refreshes the
 * matching lists from a snapshot of the map. It then notifies file status and modification
 * listeners.
 */
package com.intellij.database.dataSource.srcStorage;

import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.dataSource.DataSourceStorageScope;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.util.ObjectPath;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTrackerListener;
import com.intellij.openapi.vcs.FileStatusManager;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.TextRevisionNumber;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

public abstract class DbSrcChangesTrackerBase extends DbSrcChangesTracker {
  public static final VcsRevisionNumber LOCAL = VcsRevisionNumber.NULL;
  public static final VcsRevisionNumber REMOTE = new TextRevisionNumber("Remote");
  public static final VcsRevisionNumber BEFORE = new TextRevisionNumber("Before");

  /**
   * Keyed by data source unique id; every read and write synchronizes on this map, and code that
   * iterates it works on a copy taken inside the lock.
   */
  protected final Map<String, DbSrcChangeList> myChangeLists = new HashMap<>();

  public DbSrcChangesTrackerBase(@Nullable Project project) {
    super(project);
  }

  @NotNull
  public List<DbSrcChangeList> getChangeLists() {
    List<DbSrcChangeList> result;
    synchronized (myChangeLists) {
      // Copy taken under the lock so the result can be extended and returned without holding it.
      result = new ArrayList<DbSrcChangeList>(myChangeLists.values());
    }
    // A project tracker also reports the application tracker's lists, because application-scoped
    // sources are registered only there; the application tracker returns just its own.
    if (myProject != null) {
      result.addAll(getInstanceBase(null).getChangeLists());
    }
    return result;
  }

  @Nullable
  public DbSrcChangeList getChangeList(@NotNull String dataSource) {
    synchronized (myChangeLists) {
      return myChangeLists.get(dataSource);
    }
  }

  @Nullable
  public static Change getChange(@NotNull VirtualFile file) {
    if (!DbSrcUtilsCore.isDbSrcFile(file)) return null;
    // Only SRC items resolve to a change list, looked up in the tracker of the project the path
    // belongs to.
    DbSrcChangeList changeList = DbSrcFileSystemCore.processPath(file, new DbSrcFileSystemCore.ItemProcessor<DbSrcChangeList>() {
      @Override
      public DbSrcChangeList processFile(@Nullable Project project, @NotNull String dataSourceId, @NotNull ObjectPath path, @NotNull DbSrcFileSystemCore.ItemType type) {
        return type != DbSrcFileSystemCore.ItemType.SRC ? null : DbSrcChangesTrackerBase.getInstanceBase(project).getChangeList(dataSourceId);
      }
    });
    if (changeList == null) return null;
    // Matches on the after revision's file; changes whose after revision is not a
    // DbContentRevision are skipped.
    for (Change change : changeList.getChanges()) {
      DbContentRevision rev = ObjectUtils.tryCast(change.getAfterRevision(), DbContentRevision.class);
      if (rev != null && file.equals(rev.getVirtualFile())) return change;
    }
    return null;
  }

  @TestOnly
  public static boolean isChanged(@NotNull VirtualFile file) {
    // Pushes an update for the file first so the check sees its current state.
    ApplicationManager.getApplication().getService(DbSrcChangesTracker.class).distributeUpdates(Collections.singletonList(file));
    return getChange(file) != null;
  }

  public void updateFiles(@NotNull Collection<VirtualFile> files) {
    // Empty input skips the grouping but still fires the status and modification notifications
    // below.
    if (!files.isEmpty()) {
      // Linked set: a file given twice, or reached both directly and as a child, is grouped once
      // per data source, in first-seen order.
      MultiMap<String, VirtualFile> byDataSource = MultiMap.createLinkedSet();
      Map<String, DbSrcChangeList> changeLists;
      synchronized (myChangeLists) {
        // Snapshot so updateChanges runs outside the lock.
        changeLists = new HashMap<String, DbSrcChangeList>(myChangeLists);
      }

      DbSrcFileSystem dbFs = DbSrcFileSystem.getInstance();
      for (VirtualFile file : files) {
        // A file with no data source is expanded one level: each direct child is tried instead,
        // and deeper descendants are not.
        if (!addByDataSource(byDataSource, dbFs, file)) {
          for (VirtualFile child : file.getChildren()) {
            addByDataSource(byDataSource, dbFs, child);
          }
        }
      }

      for (Map.Entry<String, Collection<VirtualFile>> entry : byDataSource.entrySet()) {
        DbSrcChangeList list = changeLists.get(entry.getKey());
        // Files whose data source has no list in this tracker are ignored.
        if (list != null) {
          list.updateChanges(entry.getValue());
        }
      }
    }

    // force combined files recounting/repainting
    final FileStatusManager fsm = ReadAction.compute(() -> myProject != null && myProject.isOpen() ? FileStatusManager.getInstance(myProject) : null);
    if (fsm != null) fsm.fileStatusesChanged();
    // Listeners are told even when no list was updated.
    myDispatcher.getMulticaster().modificationCountChanged(this);
  }

  private static boolean addByDataSource(MultiMap<String, VirtualFile> byDataSource, DbSrcFileSystem dbFs, VirtualFile file) {
    String ds = DbSrcUtilsCore.getDataSource(file);
    if (ds != null) {
      // group the file's base companion, if there is one, under its data source
      VirtualFile base = dbFs.getBaseFile(file, true, false, true);
      byDataSource.putValue(ds, base != null ? base : file);
      return true;
    }
    return false;
  }

  public static class DbSrcDataSourceListener implements DataSourceStorage.Listener {
    private final DbSrcChangesTrackerBase myTracker;

    public DbSrcDataSourceListener(@NotNull DbSrcChangesTrackerBase tracker) {
      myTracker = tracker;
      // Registers sources already in storage; later ones arrive through the callbacks below.
      for (LocalDataSource dataSource : getDataSources()) {
        dataSourceAdded(dataSource);
      }
    }

    @Override
    public void dataSourceAdded(@NotNull LocalDataSource dataSource) {
      // A project tracker skips application-scoped sources; the application tracker accepts every
      // source.
      if (isGlobalAccepted() || dataSource.getStorageScope() != DataSourceStorageScope.DSSS_APPLICATION) {
        // A disposed tracker gets no new lists.
        if (myTracker.isDisposed()) return;
        synchronized (myTracker.myChangeLists) {
          String id = dataSource.getUniqueId();
          // An existing list is kept, so a source reported twice, e.g. by the constructor loop and
          // then an event, keeps its recorded changes.
          if (!myTracker.myChangeLists.containsKey(id)) {
            myTracker.myChangeLists.put(id, new DbSrcChangeList(myTracker.getProject(), id));
          }
        }
      }
    }

    private boolean isGlobalAccepted() {
      return myTracker.getProject() == null;
    }

    @Override
    public void dataSourceRemoved(@NotNull LocalDataSource dataSource) {
      if (isGlobalAccepted() || dataSource.getStorageScope() != DataSourceStorageScope.DSSS_APPLICATION) {
        if (myTracker.isDisposed()) return;
        synchronized (myTracker.myChangeLists) {
          String id = dataSource.getUniqueId();
          myTracker.myChangeLists.remove(id);
        }
      }
    }

    @NotNull
    private List<? extends LocalDataSource> getDataSources() {
      return myTracker.getProject() != null ? DataSourceStorage.getProjectStorage(myTracker.getProject()).getDataSources() :
             DataSourceStorage.getStorage().getDataSources();
    }
  }

  @NotNull
  public static DbSrcChangesTrackerBase getInstanceBase(@Nullable Project project) {
    // The cast requires the registered tracker to be this subclass, or it throws
    // ClassCastException.
    return (DbSrcChangesTrackerBase)getInstance(project);
  }
}
