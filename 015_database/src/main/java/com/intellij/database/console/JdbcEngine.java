package com.intellij.database.console;

// SKELETON S: REFERENCE_INFO_KEY:1
// SKELETON I: 

import com.intellij.database.dataSource.DatabaseConnection;
import com.intellij.database.dataSource.connection.statements.ResultsProducer;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.Nullable;

/** The engine of a console's session: it runs the session's requests on its connection, opened on the first one. */
public class JdbcEngine {
  /** Where the rows of a result came from (the table of a reference), put in the context of a result set. */
  public static final Key<ResultsProducer.ReferenceInfo> REFERENCE_INFO_KEY = Key.create("JdbcEngine.REFERENCE_INFO");

  private volatile @Nullable DatabaseConnection myConnection;

  /** The connection the engine runs on, once it is open; null before and after. */
  public @Nullable DatabaseConnection getCurrentConnectionIfReady() {
    return myConnection;
  }

  /** Sets the connection the engine runs on (null when it closed). */
  protected void setConnection(@Nullable DatabaseConnection connection) {
    myConnection = connection;
  }
}
