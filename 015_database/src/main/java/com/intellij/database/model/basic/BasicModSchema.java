package com.intellij.database.model.basic;

/** A changeable schema. */
public interface BasicModSchema extends BasicModNamedElement, BasicSchema {
  /** Drops what introspection found in the schema (its objects), keeping the schema itself. */
  void forgetStuff();
}
