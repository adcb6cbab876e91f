/*
 * Collects, for each local data source, the model elements that may be out of date, and checks
 * them in batches after a debounce delay. scheduleOutdatedCheck filters an element, adds it to
 * that source's pending set in myScheduled and queues the source. Later the queue calls update for
 * each distinct queued source on the default dispatcher. update takes the pending set, filters it
 * again, and runs check-outdated introspection tasks through the auto-sync path. myScheduled is
 * shared by callers, the queue worker and the storage listener, so every access locks on the map
 * itself.
 */
package com.intellij.database.dataSource;

import com.intellij.database.introspection.DBIntrospectorFactory;
import com.intellij.database.introspection.DefiniteIntrospectionTask;
import com.intellij.database.introspection.IntrospectionTasks;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.util.DataSourceUtil;
import com.intellij.database.util.LoaderContext;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.update.DebouncedUpdates;
import com.intellij.util.ui.update.UpdateQueue;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

/**
 * {@link #myQueue} makes the requests cheaper by deduplicating and grouping them
 */
@Service(Service.Level.PROJECT)
public final class DatabaseOutdatedCheckBuffer implements Disposable {
  private final Project myProject;
  @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
  private final Map<LocalDataSource, Set<BasicElement>> myScheduled = new HashMap<>();
  private final UpdateQueue<LocalDataSource> myQueue;

  @SuppressWarnings("UnusedDeclaration")
  public static DatabaseOutdatedCheckBuffer getInstance(@NotNull Project project) {
    return project.getService(DatabaseOutdatedCheckBuffer.class);
  }

  @SuppressWarnings("UnstableApiUsage")
  public DatabaseOutdatedCheckBuffer(@NotNull Project project, @NotNull CoroutineScope scope) {
    myProject = project;
    // The connection is tied to this service's disposal, and removing a source drops its pending
    // elements so update finds nothing for it.
    project.getMessageBus().connect(this).subscribe(DataSourceStorage.TOPIC, new DataSourceStorage.Listener() {
      @Override
      public void dataSourceRemoved(@NotNull LocalDataSource dataSource) {
        synchronized (myScheduled) {
          myScheduled.remove(dataSource);
        }
      }
    });
    // Requests for the same source that arrive within the delay are merged, so one source is
    // updated once per batch.
    myQueue = DebouncedUpdates.forScope(scope, "DS outdated check", 5000)
      .withContext(Dispatchers.getDefault()).
      runBatchedDistinct(batch -> {
        batch.forEach(it -> update(it));
        return kotlin.Unit.INSTANCE;
      });
  }

  @Override
  public void dispose() {
  }

  @SuppressWarnings("UnusedDeclaration")
  public void scheduleOutdatedCheck(@NotNull LocalDataSource ds, @NotNull BasicElement basic) {
    // Only sources with both outdated checks and auto-sync enabled are buffered.
    if (!ds.shouldCheckOutdated() || !ds.isAutoSynchronize()) return;
    if (!checkElement(ds, basic)) return;

    synchronized (myScheduled) {
      // Scheduling the same element twice keeps one entry, and the order of scheduling is kept.
      myScheduled.computeIfAbsent(ds, __ -> new LinkedHashSet<>()).add(basic);
    }
    scheduleUpdate(ds);
  }

  private void scheduleUpdate(@NotNull LocalDataSource ds) {
    myQueue.queue(ds);
  }

  private void update(@NotNull LocalDataSource ds) {
    Set<BasicElement> probablyOutdatedElements;
    synchronized (myScheduled) {
      // The entry is removed under the lock so later schedules start a new set. The result may be
      // null if the listener removed the source first.
      probablyOutdatedElements = myScheduled.remove(ds);
    }
    // The setting is read again because it may have changed during the delay.
    if (!ds.shouldCheckOutdated()) return;

    // Elements are filtered again because they may have been dropped or marked outdated since they
    // were scheduled. The cast assumes each scheduled element is a BasicModElement.
    List<BasicElement> elementsToCheck = JBIterable.from(probablyOutdatedElements)
      .filter(o -> !((BasicModElement)o).isDropped() && checkElement(ds, o))
      .toList();
    if (elementsToCheck.isEmpty()) {
      return;
    }

    List<DefiniteIntrospectionTask> tasks = IntrospectionTasks.prepareCheckOutdatedTasks(ds.getUniqueId(), elementsToCheck);
    DataSourceUtil.performAutoSyncTask(LoaderContext.selectTasks(myProject, ds, tasks));
  }

  private static boolean checkElement(@NotNull LocalDataSource ds, BasicElement b) {
    // Skips elements already marked outdated and those whose kind the source's introspector cannot
    // check.
    return !b.isOutdated() && DBIntrospectorFactory.isOutdatedCheckSupported(ds.getDbms(), ds.useJdbcIntrospector(), b);
  }
}
