package com.intellij.database.console;

// SKELETON S: SIDE_EFFECTS_IN_RO_MODE:1
// SKELETON I: 

/** What a console request is let do beyond its data source's limits, once the user agreed. */
public enum ExecutionConcession {
  /** Statements that change the database run although the data source is read-only. */
  SIDE_EFFECTS_IN_RO_MODE
}
