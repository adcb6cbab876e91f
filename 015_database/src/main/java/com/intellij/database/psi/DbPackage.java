package com.intellij.database.psi;

/** The element of a package. */
public interface DbPackage extends DbObject {
}
