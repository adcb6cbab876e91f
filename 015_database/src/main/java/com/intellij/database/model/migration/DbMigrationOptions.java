package com.intellij.database.model.migration;

import com.intellij.database.script.generator.DefaultScriptingOptions;
import com.intellij.database.script.generator.ScriptingOptions;
import org.jetbrains.annotations.NotNull;

/** What a schema migration takes into account: the script's options, and whether implicit objects and source code are compared. */
public final class DbMigrationOptions {
  private ScriptingOptions myScriptingOptions = DefaultScriptingOptions.INSTANCE;
  private boolean myIgnoreImplicitObjects = true;
  private boolean myIgnoreSourceCode;

  public static @NotNull DbMigrationOptions getDefault() {
    return new DbMigrationOptions();
  }

  public @NotNull ScriptingOptions getScriptingOptions() {
    return myScriptingOptions;
  }

  public void setScriptingOptions(@NotNull ScriptingOptions scriptingOptions) {
    myScriptingOptions = scriptingOptions;
  }

  public boolean getIgnoreImplicitObjects() {
    return myIgnoreImplicitObjects;
  }

  public void setIgnoreImplicitObjects(boolean value) {
    myIgnoreImplicitObjects = value;
  }

  public boolean getIgnoreSourceCode() {
    return myIgnoreSourceCode;
  }

  public void setIgnoreSourceCode(boolean value) {
    myIgnoreSourceCode = value;
  }
}
