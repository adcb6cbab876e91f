package com.intellij.database.console.client;

import com.intellij.database.console.session.DatabaseSession;

/** A database session client that runs scripts. */
public interface DatabaseScriptingSessionClient extends DatabaseSessionClient, ScriptingSessionClient<DatabaseSession> {
}
