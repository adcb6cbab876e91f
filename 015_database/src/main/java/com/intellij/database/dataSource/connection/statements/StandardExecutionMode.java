package com.intellij.database.dataSource.connection.statements;

/** How a statement is run: as a query (it gives rows), as an update (it gives a count) or as either (the driver tells). */
public enum StandardExecutionMode {QUERY, UPDATE, GENERIC}
