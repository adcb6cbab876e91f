package com.intellij.database.psi;

import com.intellij.database.model.DasTable;

/** The element of a table or a view. */
public interface DbTable extends DbObject, DasTable {
}
