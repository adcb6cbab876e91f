package com.intellij.database.view.ui;

import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.dataSource.AbstractDatabaseConfigurable;
import com.intellij.database.dataSource.DatabaseDriver;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.progress.Progressive;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.Topic;
import kotlinx.coroutines.CoroutineScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

/** The Data Sources and Drivers dialog as its pages see it: the objects it edits, their pages, names, notifications and applying. */
public interface DatabaseConfigEditor extends UserDataHolder, ActualConfigInfoProvider {
  DataKey<DatabaseConfigEditor> CONFIG_EDITOR = DataKey.create("DatabaseConfigEditor");
  /** The title and index of the tab last selected on a data source page, kept while the dialog is open. */
  Key<Pair<String, Integer>> SELECTED_TAB_KEY = Key.create("DatabaseConfigEditor.SELECTED_TAB");
  Topic<Listener> TOPIC = Topic.create("DatabaseConfigEditor", Listener.class);

  /** Hears what the dialog applied. */
  interface Listener {
    void applied(@NotNull Object target, boolean isNew);
  }

  @NotNull Project getProject();

  @NotNull Collection<DbDataSource> getDataSources();

  @NotNull ModalityState getModalityState();

  @NotNull CoroutineScope getCoroutineScope();

  @NotNull DatabaseCredentials getSecretService();

  /** The page of the object (made when asked and allowed), as the class. */
  <T, C> @Nullable C getConfigurable(@Nullable T target, boolean createIfNeeded, @NotNull Class<C> clazz);

  /** The working copy of the object when it has a page, else the object. */
  <T> @NotNull T getTempTargetOrTarget(@NotNull T target);

  @Nullable String getProblem(Object o);

  boolean isObjectNameUnique(@Nullable Object source, String name);

  @NotNull String generateObjectName(@Nullable Object source, String baseName);

  @NotNull ActionCallback navigateTo(@Nullable Object object, boolean requestFocus);

  void clearModifiedCache();

  void refresh();

  void showErrorNotification(@NotNull AbstractDatabaseConfigurable<?> source, @NotNull Object id, @Nullable Exception e);

  void showErrorNotification(@NotNull AbstractDatabaseConfigurable<?> source, @NotNull Object id,
                             @Nullable String title, @Nullable String message, Object... linkActions);

  @Nullable AnAction createResetAction(@Nullable Configurable configurable);

  @NotNull List<AnAction> getAddLocalDataSourceActions(@Nullable Consumer<DasDataSource> switchToDataSourceCallback);

  /** The object was made in the dialog (by the component). */
  void onCreated(@NotNull Object target, @Nullable JComponent callable);

  void onDriverDownloaded(@NotNull DatabaseDriver driver);

  /** Runs the task once the dialog's changes are applied. */
  void onChangesApplied(@NotNull Progressive task);

  void processAction(Object action);
}
