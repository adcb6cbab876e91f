package com.intellij.database.console.session;

import com.intellij.database.DataBus;
import com.intellij.database.datagrid.ConsoleGridDataHookUp;
import com.intellij.database.run.session.LogView;
import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

/** The output view of a database client (a console): its log and results, with the grids of its results. */
public interface DatabaseClientLogViewBase<T extends com.intellij.database.run.session.LogViewOwner> extends LogView<T> {
  /** Keeps the grid of a result of the client until the parent is disposed, so a session change moves it along. */
  void registerHookUp(@NotNull Disposable parent, @NotNull ConsoleGridDataHookUp hookUp);

  /** Makes the view the view of another client, listening to its bus. */
  void setTarget(@NotNull T target, @NotNull DataBus.Consuming bus);
}
