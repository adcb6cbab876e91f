package com.intellij.database.model.basic;

/** A model element with a name of its own. */
public interface BasicNamedElement extends BasicElement {
  /** Whether the name was made up for an unnamed object; names read from a database are real. */
  default boolean isNameSurrogate() {
    return false;
  }

  /** Whether the name is written in scripts as an SQL identifier; names read from a database are. */
  default boolean isNameScripted() {
    return true;
  }
}
