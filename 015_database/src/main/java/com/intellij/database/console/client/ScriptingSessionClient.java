package com.intellij.database.console.client;

/** A client that runs scripts. */
public interface ScriptingSessionClient<S extends com.intellij.database.run.session.Session> extends VisibleSessionClient<S> {
  /** Where the result sets of the client's scripts go in the session's view. */
  @org.jetbrains.annotations.NotNull com.intellij.execution.ui.layout.PlaceInGrid getResultsPlaceInView();

  /** The file of the scripts, or null. */
  @org.jetbrains.annotations.Nullable com.intellij.openapi.vfs.VirtualFile getVirtualFile();

  /** The data of a grid of a result set of the client's scripts, living until the parent is disposed. */
  com.intellij.database.datagrid.GridDataHookUp<com.intellij.database.datagrid.GridRow, com.intellij.database.datagrid.GridColumn>
  createGridDataHookUp(@org.jetbrains.annotations.NotNull com.intellij.openapi.Disposable parent);

  @org.jetbrains.annotations.NotNull com.intellij.database.DataBus.Consuming getMessageBus();
}
