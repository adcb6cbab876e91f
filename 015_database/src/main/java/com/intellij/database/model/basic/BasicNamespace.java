package com.intellij.database.model.basic;

import com.intellij.database.model.DasNamespace;

/** A database or a schema. */
public interface BasicNamespace extends BasicNamedElement, DasNamespace {
  /** Whether it is the one the connection's session starts in. */
  boolean isCurrent();

  /** Whether it stands in for a namespace the model doesn't hold (the JDBC introspector makes none). */
  default boolean isSubstituted() {
    return false;
  }
}
