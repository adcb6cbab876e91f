package com.intellij.database.model.basic;

/** A schema with an introspection level of detail. */
public interface BasicMultiLevelSchema extends BasicSchema, BasicMultiLevelIntrospectableArea {
}
