package com.intellij.database.model.basic;

/** An element of a model's tree of elements (as opposed to a data object). */
public interface BasicHierarchicalObject extends BasicModElement {
}
