package com.intellij.database.script.generator;

import org.jetbrains.annotations.NotNull;

/** What a script does with its objects. */
public enum ScriptCategory {
  CREATE_COMPLETE("create"),
  CREATE_DEFINITION("definition"),
  DROP_COMPLETE("drop"),
  ALTER("alter"),
  EXECUTE("execute"),
  RECOMPILE("recompile"),
  TRUNCATE("truncate"),
  REFRESH("refresh"),
  DISABLE_CONSTRAINTS("disable.constraints"),
  ENABLE_CONSTRAINTS("enable.constraints");

  private final String myCode;

  ScriptCategory(@NotNull String code) {
    myCode = code;
  }

  /** The category's name in stored settings. */
  public @NotNull String getCode() {
    return myCode;
  }
}
