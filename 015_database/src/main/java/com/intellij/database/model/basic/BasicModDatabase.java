package com.intellij.database.model.basic;

/** A changeable database. */
public interface BasicModDatabase extends BasicModNamedElement, BasicDatabase {
}
