package com.intellij.database.model.basic;

/** The changeable root of a model of several databases. */
public interface BasicModMultiDatabaseRoot extends BasicModRoot, BasicMultiDatabaseRoot {
}
