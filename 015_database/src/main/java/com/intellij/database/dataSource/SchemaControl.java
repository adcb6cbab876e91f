package com.intellij.database.dataSource;

/** Who sets the current schema of a console's session: the program (following the schema chosen in the console) or the user. */
public enum SchemaControl {AUTOMATIC, MANUAL}
