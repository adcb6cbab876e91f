package com.intellij.database.dbimport;

import com.intellij.database.Dbms;
import com.intellij.database.data.types.LogicalType;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** How an import writes into a database system: the type text values get, and whether the target table can be locked for it. */
public class ImportManager {
  private final Dbms myDbms;
  private final Version myVersion;
  private final TypeMerger myStringMerger;

  private ImportManager(@NotNull Dbms dbms, @NotNull Version version) {
    myDbms = dbms;
    myVersion = version;
    myStringMerger = new TypeMerger(ImportUtilCore.typeNameOf(LogicalType.TEXT, dbms));
  }

  public static @NotNull ImportManager of(@NotNull Dbms dbms, @Nullable Version version) {
    return new ImportManager(dbms, version == null ? Version.INFINITY : version);
  }

  public @NotNull Dbms getDbms() {
    return myDbms;
  }

  public @NotNull Version getVersion() {
    return myVersion;
  }

  /** The type of columns that take any text. */
  public @NotNull TypeMerger getStringMerger() {
    return myStringMerger;
  }

  /** Whether the system can lock the target table for the whole import (and so insert without other sessions' writes). */
  public boolean isSupportFastMode() {
    return myDbms.isPostgres() || myDbms.isMysql();
  }

  /** The statement that locks the table for the rest of the transaction, or null where there is none. */
  public @Nullable String lockTableStatement(@NotNull String qualifiedTable) {
    if (myDbms.isPostgres()) return "LOCK TABLE " + qualifiedTable + " IN EXCLUSIVE MODE";
    if (myDbms.isMysql()) return "LOCK TABLES " + qualifiedTable + " WRITE";
    return null;
  }

  /** The statement that ends a lock taken by {@link #lockTableStatement} where the transaction's end doesn't. */
  public @Nullable String unlockTablesStatement() {
    return myDbms.isMysql() ? "UNLOCK TABLES" : null;
  }

  /** A type that takes the values of several columns or rows: here the one type they all fit. */
  public static final class TypeMerger {
    private final String myName;

    TypeMerger(@NotNull String name) {
      myName = name;
    }

    public @NotNull String getName() {
      return myName;
    }
  }
}
