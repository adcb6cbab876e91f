package com.intellij.database.model.basic;

/** A part of a major object (a column, a key, an index). */
public interface BasicMinorObject extends BasicNamedElement {
}
