package com.intellij.database.model.basic;

/** A model element with a name of its own. */
public interface BasicNamedElement extends BasicElement {
}
