package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.schemaEditor.model.state.DbNameModelState;

/** Edits the name shared by several selected elements through one name model. */
public class DbNameModelMultiApplier<E extends BasicElement> extends DbSingleValueModelMultiApplier<E, String, DbNameModelState> {
}
