package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicModModel;
import org.jetbrains.annotations.NotNull;

/** Makes empty changeable models of a DBMS whose source texts go to the storage. */
public class ModelFactory {
  /** Makes models apart from every data source's: their source texts stay in a storage of their own. */
  public static final ModelFactory BLACK_HOLE = new ModelFactory(new MemoryTextStorage());

  private final ModelTextStorage myStorage;

  public ModelFactory(@NotNull ModelTextStorage storage) {
    myStorage = storage;
  }

  public @NotNull ModelTextStorage getStorage() {
    return myStorage;
  }

  /** A new empty changeable model of the DBMS, over the meta objects of the models introspection builds. */
  public @NotNull BasicModModel createModel(@NotNull Dbms dbms) {
    return new com.intellij.database.model.jdbc.JdbcModel(dbms, com.intellij.database.util.Version.INFINITY, myStorage);
  }
}
