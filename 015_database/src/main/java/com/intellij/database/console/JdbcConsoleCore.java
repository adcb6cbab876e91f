package com.intellij.database.console;

/** A console as the core's services hand it on (see {@link JdbcConsoleService}); its members are {@link JdbcConsoleBase}'s. */
public interface JdbcConsoleCore {
}
