package com.intellij.database.model.basic;

/** A virtual element: one the user declared in the IDE rather than one the server has. */
public interface VmElement extends BasicElement {
}
