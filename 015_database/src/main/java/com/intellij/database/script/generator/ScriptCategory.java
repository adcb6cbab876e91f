package com.intellij.database.script.generator;

import com.intellij.database.Dbms;
import com.intellij.openapi.util.Condition;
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

  /** The database systems whose objects have scripts of the category: materialized views to refresh, constraints to switch off and on. */
  public @NotNull Condition<Dbms> getApplicableDbs() {
    return switch (this) {
      case REFRESH -> dbms -> dbms == Dbms.POSTGRES || dbms == Dbms.ORACLE;
      case DISABLE_CONSTRAINTS, ENABLE_CONSTRAINTS -> dbms -> dbms == Dbms.ORACLE || Dbms.MSSQL_LIKE.contains(dbms) || dbms == Dbms.DB2_LUW;
      default -> dbms -> true;
    };
  }

  /** The category's name in stored settings. */
  public @NotNull String getCode() {
    return myCode;
  }
}
