package com.intellij.database.psi;

/** The element of a database or a schema. */
public interface DbNamespace extends DbObject, com.intellij.database.model.DasNamespace {
}
