package com.intellij.database.dataSource.connection.statements;

/** Who runs a statement: the user (a console, an editor) or the program itself (keep-alive, introspection helpers). */
public enum SmartStatementSource {USER, SYSTEM}
