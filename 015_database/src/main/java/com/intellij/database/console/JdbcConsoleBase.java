package com.intellij.database.console;

import com.intellij.database.console.client.DatabaseScriptingSessionClient;
import com.intellij.database.console.client.DatabaseSessionClientWithFile;
import com.intellij.openapi.editor.Document;
import org.jetbrains.annotations.NotNull;

/** A console of a data source: a client of a database session bound to a file whose scripts it runs. */
public interface JdbcConsoleBase extends JdbcConsoleCore, DatabaseSessionClientWithFile, DatabaseScriptingSessionClient, com.intellij.database.datagrid.DataRequest.TxIsolationOwner {
  /** Whether the console shows its results under each statement in the editor. */
  boolean isNotebookMode();

  @NotNull Document getDocument();
}
