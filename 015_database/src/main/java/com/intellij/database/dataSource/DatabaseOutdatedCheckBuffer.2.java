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
 * Collects elements that may be outdated per data source and checks them in debounced batches.
 */
@Service(Service.Level.PROJECT)
public final class DatabaseOutdatedCheckBuffer implements Disposable {
  private final Project myProject;
  private final Map<LocalDataSource, Set<BasicElement>> myScheduled = new HashMap<>();
  private final UpdateQueue<LocalDataSource> myQueue;

  public static DatabaseOutdatedCheckBuffer getInstance(@NotNull Project project) {
    return project.getService(DatabaseOutdatedCheckBuffer.class);
  }

  public DatabaseOutdatedCheckBuffer(@NotNull Project project, @NotNull CoroutineScope scope) {
    myProject = project;
    // Drops pending elements of a removed data source so no check runs for it.
    project.getMessageBus().connect(this).subscribe(DataSourceStorage.TOPIC, new DataSourceStorage.Listener() {
      @Override
      public void dataSourceRemoved(@NotNull LocalDataSource dataSource) {
        synchronized (myScheduled) {
          myScheduled.remove(dataSource);
        }
      }
    });

    // Requests are debounced by 5000 ms and deduplicated per data source, so many calls for one
    // data source lead to a single update with all collected elements.
    myQueue = DebouncedUpdates
      .forScope(scope, "DS outdated check", 5000)
      .withContext(Dispatchers.getDefault())
      .runBatchedDistinct((ds) -> ds.forEach((LocalDataSource d) -> update(d)));
  }

  @Override
  public void dispose() {
  }

  public void scheduleOutdatedCheck(@NotNull LocalDataSource ds, @NotNull BasicElement basic) {
    // Elements are only collected when the data source allows outdated checks and
    // auto-synchronization.
    if (!ds.shouldCheckOutdated() || !ds.isAutoSynchronize()) return;
    if (!checkElement(ds, basic)) return;

    synchronized (myScheduled) {
      myScheduled.computeIfAbsent(ds, x -> new LinkedHashSet<>()).add(basic);
    }
    scheduleUpdate(ds);
  }

  private void scheduleUpdate(@NotNull LocalDataSource ds) {
    myQueue.queue(ds);
  }

  private void update(@NotNull LocalDataSource ds) {
    Set<BasicElement> probablyOutdatedElements;
    synchronized (myScheduled) {
      // The pending set is taken out under the lock, so elements added later start a new batch; it
      // can be null if the data source was removed meanwhile, and JBIterable.from then yields
      // nothing.
      probablyOutdatedElements = myScheduled.remove(ds);
    }
    // Settings may have changed since scheduling, so the check is repeated; the removed elements
    // are discarded in that case.
    if (!ds.shouldCheckOutdated()) return;

    List<BasicElement> elementsToCheck = JBIterable
      .from(probablyOutdatedElements)
      .filter(e -> !((BasicModElement)e).isDropped() && checkElement(ds, e))
      .toList();
    if (elementsToCheck.isEmpty()) return;

    List<DefiniteIntrospectionTask> tasks = IntrospectionTasks.prepareCheckOutdatedTasks(ds.getUniqueId(), elementsToCheck);
    DataSourceUtil.performAutoSyncTask(LoaderContext.selectTasks(myProject, ds, tasks));
  }

  private static boolean checkElement(@NotNull LocalDataSource ds, BasicElement b) {
    return !b.isOutdated() &&
           DBIntrospectorFactory.isOutdatedCheckSupported(ds.getDbms(), ds.useJdbcIntrospector(), b);
  }
}
