package com.intellij.database.model.basic;

/** An object that is introspected on its own (a table, a view, a routine), as opposed to its parts. */
public interface BasicMajorObject extends BasicNamedElement {
}
