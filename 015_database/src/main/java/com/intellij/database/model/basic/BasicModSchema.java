package com.intellij.database.model.basic;

/** A changeable schema. */
public interface BasicModSchema extends BasicModNamedElement, BasicSchema {
}
