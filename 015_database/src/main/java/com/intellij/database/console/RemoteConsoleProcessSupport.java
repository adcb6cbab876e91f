package com.intellij.database.console;

import com.intellij.database.util.AsyncTask;
import com.intellij.openapi.util.Key;

/** What a console's run carries from its before-run steps: the frame the script's run goes on in. */
public class RemoteConsoleProcessSupport {
  /** The frame of the before-run steps, kept on the execution environment and handed on to the run profile state. */
  public static final Key<AsyncTask.Frame> BEFORE_RUN_CONTEXT = Key.create("DATABASE_BEFORE_RUN_CONTEXT");
}
