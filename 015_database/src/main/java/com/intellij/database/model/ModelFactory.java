package com.intellij.database.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.basic.BasicModModel;
import org.jetbrains.annotations.NotNull;

/** Makes empty changeable models of a DBMS whose source texts go to the storage. */
public class ModelFactory {
  private final ModelTextStorage myStorage;

  public ModelFactory(@NotNull ModelTextStorage storage) {
    myStorage = storage;
  }

  public @NotNull ModelTextStorage getStorage() {
    return myStorage;
  }

  /** A new empty changeable model; the changeable models of the schema editor are not part of this build yet. */
  public @NotNull BasicModModel createModel(@NotNull Dbms dbms) {
    throw new UnsupportedOperationException("no changeable models of " + dbms.getDisplayName() + " in this build");
  }
}
