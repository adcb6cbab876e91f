package com.intellij.database.model.basic;

/** A virtual column. */
public interface VmColumn extends VmActiveElement, BasicLikeColumn {
}
