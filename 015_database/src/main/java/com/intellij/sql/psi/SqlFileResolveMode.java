// Stand-in for the SQL language plugin (it needs the database core's types, so it lives in this part): name resolution modes.
package com.intellij.sql.psi;

/** Where the unqualified names of an SQL file are looked up. */
public enum SqlFileResolveMode {
  IN_CONTEXT("In the current schema", "Unqualified names are looked up in the schema the file or console is set to"),
  EVERYWHERE("In all schemas", "Unqualified names are looked up in all schemas of the data source");

  private final String myDisplayName;
  private final String myDescription;

  SqlFileResolveMode(String displayName, String description) {
    myDisplayName = displayName;
    myDescription = description;
  }

  public String getDescription() {
    return myDescription;
  }

  public String getDisplayName() {
    return myDisplayName;
  }
}
