package com.intellij.database.model.basic;

/** A multi-level schema of a changeable model. */
public interface BasicModMultiLevelSchema extends BasicModSchema, BasicModMultiLevelIntrospectableArea, BasicMultiLevelSchema {
}
