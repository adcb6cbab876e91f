package com.intellij.database.model.basic;

/** A virtual element that takes part in queries (a virtual view or column). */
public interface VmActiveElement extends VmElement {
}
