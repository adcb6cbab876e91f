package com.intellij.database.model.basic;

/** The root of a model whose areas are introspected with a level of detail. */
public interface BasicMultiLevelRoot extends BasicRoot, BasicMultiLevelIntrospectableArea {
}
