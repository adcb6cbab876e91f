package com.intellij.database.psi;

/** The element of a trigger. */
public interface DbTrigger extends DbObject {
}
