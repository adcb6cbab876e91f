package com.intellij.database.psi;

/** An element of an object of a data source's model (anything but the data source itself). */
public interface DbObject extends DbElement {
}
