// Stand-in for the data grid platform: the transaction isolation levels (java.sql.Connection constants) and where they apply.
package com.intellij.database.run.actions;

import com.intellij.database.Dbms;
import com.intellij.database.model.DasObject;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.sql.Connection;

public enum TxIsolation {
  DEFAULT(-1, "Database Default", "The isolation level the database gives new connections"),
  READ_UNCOMMITTED(Connection.TRANSACTION_READ_UNCOMMITTED, "Read Uncommitted", "Dirty reads, non-repeatable reads and phantom reads can occur"),
  READ_COMMITTED(Connection.TRANSACTION_READ_COMMITTED, "Read Committed", "Dirty reads are prevented; non-repeatable reads and phantom reads can occur"),
  REPEATABLE_READ(Connection.TRANSACTION_REPEATABLE_READ, "Repeatable Read", "Dirty reads and non-repeatable reads are prevented; phantom reads can occur"),
  SERIALIZABLE(Connection.TRANSACTION_SERIALIZABLE, "Serializable", "Dirty reads, non-repeatable reads and phantom reads are prevented");

  public final int level;
  public final String text;
  private final String myDescription;

  TxIsolation(int level, @NotNull String text, @NotNull String description) {
    this.level = level;
    this.text = text;
    myDescription = description;
  }

  public int getIsolation() {
    return level;
  }

  public @Nls @NotNull String getName() {
    return text;
  }

  public @Nls @NotNull String getDescription() {
    return myDescription;
  }

  public static @NotNull TxIsolation of(int level) {
    for (TxIsolation i : values()) if (i.level == level) return i;
    return DEFAULT;
  }

  /** Whether the isolation of connections to this DBMS can be chosen at all. */
  public static boolean levelsSupported(@NotNull Dbms dbms) {
    return !dbms.isMongo() && dbms != Dbms.UNKNOWN;
  }

  public boolean isSupported(@NotNull Dbms dbms, @Nullable DasObject table) {
    if (this == DEFAULT) return true;
    if (dbms.isOracle()) return this == READ_COMMITTED || this == SERIALIZABLE;
    return true;
  }
}
