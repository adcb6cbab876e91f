package com.intellij.database;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.SearchPath;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.util.Key;

import java.util.function.Supplier;

/** The keys the database tools keep their data under in files, PSI and data contexts. */
public final class DatabaseDataKeysCore {
  /** The search path a query file or console resolves names in. */
  public static final Key<SearchPath> SEARCH_PATH_KEY = Key.create("DATABASE_SEARCH_PATH");
  /** The data source a query file or console belongs to. */
  public static final Key<DbDataSource> DATA_SOURCE_KEY = Key.create("DATABASE_DATA_SOURCE");
  /** Gives the object a file is about (the object an editor shows). */
  public static final Key<Supplier<DasObject>> CONTEXT_OBJECT_SUPPLIER_KEY = Key.create("DATABASE_CONTEXT_OBJECT_SUPPLIER");
  /** The object of the editor of the data context. */
  public static final DataKey<BasicElement> DATABASE_EDITOR_OBJECT = DataKey.create("DATABASE_EDITOR_OBJECT");
  /** The PSI element of the object of the editor of the data context. */
  public static final DataKey<DbElement> DB_EDITOR_OBJECT = DataKey.create("DB_EDITOR_OBJECT");

  private DatabaseDataKeysCore() {
  }
}
