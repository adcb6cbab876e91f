package com.intellij.database.model.basic;

/** A table or a view of a schema. */
public interface BasicTableOrView extends BasicLikeTable, BasicSchemaObject {
}
