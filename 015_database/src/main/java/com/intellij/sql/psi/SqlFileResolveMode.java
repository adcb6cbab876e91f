// Stand-in for the SQL language plugin (it needs the database core's types, so it lives in this part): name resolution modes.
package com.intellij.sql.psi;

/** Where the unqualified names of an SQL file are looked up. */
public enum SqlFileResolveMode {
  IN_CONTEXT("In the current schema"),
  EVERYWHERE("In all schemas");

  private final String myDisplayName;

  SqlFileResolveMode(String displayName) {
    myDisplayName = displayName;
  }

  public String getDisplayName() {
    return myDisplayName;
  }
}
