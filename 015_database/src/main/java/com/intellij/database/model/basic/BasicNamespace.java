package com.intellij.database.model.basic;

import com.intellij.database.model.DasNamespace;

/** A database or a schema. */
public interface BasicNamespace extends BasicNamedElement, DasNamespace {
  /** Whether it is the one the connection's session starts in. */
  boolean isCurrent();
}
