package com.intellij.database.model.basic;

/** An object the server can switch off and on (a constraint, a trigger) without dropping it. */
public interface BasicToggleable extends BasicElement {
  boolean isDisabled();
}
