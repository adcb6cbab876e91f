package com.intellij.database.console;

/** What a console request is let do beyond its data source's limits, once the user agreed. */
public enum ExecutionConcession {
  /** Statements that change the database run although the data source is read-only. */
  SIDE_EFFECTS_IN_RO_MODE
}
