package com.intellij.database.model.basic;

/** A multi-level area of a changeable model. */
public interface BasicModMultiLevelIntrospectableArea extends BasicModMultiLevelObject, BasicMultiLevelIntrospectableArea {
}
