package com.intellij.database.script.generator;

import com.intellij.database.Dbms;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;

/** A task of no objects (its script is empty): what a script dialog shows before it has objects to script. */
public final class ScriptingInternalTask extends ScriptingTask {
  public ScriptingInternalTask(@NotNull Dbms dbms, @NotNull ScriptCategory category, @NotNull ScriptingOptions options) {
    super(dbms, category, options, Version.INFINITY, null);
  }
}
