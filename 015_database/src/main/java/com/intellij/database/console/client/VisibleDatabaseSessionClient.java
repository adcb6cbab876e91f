package com.intellij.database.console.client;

import com.intellij.database.console.session.DatabaseSession;

/** A client of a database session the user sees. */
public interface VisibleDatabaseSessionClient extends DatabaseSessionClient, VisibleSessionClient<DatabaseSession> {
}
