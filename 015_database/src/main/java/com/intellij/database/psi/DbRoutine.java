package com.intellij.database.psi;

/** The element of a routine (a function or a procedure). */
public interface DbRoutine extends DbObject, com.intellij.database.model.DasRoutine {
}
