package com.intellij.database.dataSource;

import com.intellij.database.view.ui.DatabaseConfigEditor;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.ui.UserActivityWatcher;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;

/**
 * A page of the Data Sources and Drivers dialog that edits one object (a data source, a driver, a mapping). The page edits a working
 * copy, its temp target; each change the user makes counts in the tracker, so that the copy is saved again only when needed.
 */
public abstract class AbstractDatabaseConfigurable<T> implements Configurable, Disposable {
  protected final @NotNull Project myProject;
  protected final @NotNull T myTarget;
  protected final SimpleModificationTracker myTracker = new SimpleModificationTracker();
  protected DatabaseConfigEditor myController;
  private @Nullable Runnable myWatcher;
  private boolean myBulkUpdate;

  protected AbstractDatabaseConfigurable(@NotNull Project project, @NotNull T target) {
    myProject = project;
    myTarget = target;
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  /** The object the page edits. */
  public @NotNull T getTarget() {
    return myTarget;
  }

  /** The working copy with what the page shows now. */
  public abstract @NotNull T getTempTarget();

  /** Whether the object is the page's working copy. */
  public abstract boolean isTempTarget(@Nullable Object target);

  protected abstract JComponent getComponent();

  /** Shows the object on the page. */
  protected abstract void reset(@NotNull T target);

  /** The bar shown above the page's tabs, or null. */
  public abstract @Nullable JComponent getCommonBar();

  @Override
  public void reset() {
    reset(myTarget);
  }

  public void setController(@NotNull DatabaseConfigEditor controller) {
    myController = controller;
  }

  public DatabaseConfigEditor getController() {
    return myController;
  }

  /** Where the dialog keeps the passwords it edits until they are applied. */
  public @NotNull com.intellij.database.access.DatabaseCredentials getSecretService() {
    return myController == null ? com.intellij.database.access.DatabaseCredentials.getInstance() : myController.getSecretService();
  }

  /** The data context of the page's component (for the actions and editors on it). */
  public @NotNull com.intellij.openapi.actionSystem.DataContext getDataContext() {
    return com.intellij.ide.DataManager.getInstance().getDataContext(getComponent());
  }

  /** Starts the page: shows the object on it, then the watcher hears of each change the user makes. */
  public void init(@NotNull Runnable watcher) {
    registerWatcher(watcher);
    bulkUpdate(this::reset);
  }

  /** Watches the page's fields: each edit counts as the user's activity and is told to the watcher. */
  protected void registerWatcher(@NotNull Runnable watcher) {
    myWatcher = watcher;
    JComponent component = getComponent();
    if (component == null) return;
    UserActivityWatcher activityWatcher = new UserActivityWatcher();
    activityWatcher.addUserActivityListener(() -> {
      if (!myBulkUpdate) onUserActivity();
    });
    activityWatcher.register(component);
  }

  /** Runs changes made by the program (a reset of the fields): they don't count as the user's activity. */
  protected void bulkUpdate(@NotNull Runnable update) {
    boolean old = myBulkUpdate;
    myBulkUpdate = true;
    try {
      update.run();
    }
    finally {
      myBulkUpdate = old;
    }
  }

  /** Whether the page's fields are being set by the program. */
  protected boolean isBulkUpdate() {
    return myBulkUpdate;
  }

  /** The page's settings changed: counts as the user's activity unless the program sets the fields. */
  public void fireChanged() {
    if (!isBulkUpdate()) onUserActivity();
  }

  /** The user changed something on the page. */
  public void onUserActivity() {
    myTracker.incModificationCount();
    if (myWatcher != null) myWatcher.run();
  }

  /** Something the page depends on (its driver, another page) changed. */
  public void onDepActivity() {
    myTracker.incModificationCount();
  }

  public long getModificationCount() {
    return myTracker.getModificationCount();
  }

  /** The page is about to be shown. */
  public void beforeShowNotify() {
  }

  /** The page's component is dropped: what its panels registered under the page ends with it. */
  @Override
  public void disposeUIResources() {
    Disposer.dispose(this);
  }

  @Override
  public void dispose() {
  }
}
