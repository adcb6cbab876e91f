package com.intellij.database.model.basic;

/** The multi-level root of a changeable model. */
public interface BasicModMultiLevelRoot extends BasicModRoot, BasicModMultiLevelIntrospectableArea, BasicMultiLevelRoot {
}
