package com.intellij.database.console.client;

/** A client that runs scripts. */
public interface ScriptingSessionClient<S> extends SessionClient<S> {
}
