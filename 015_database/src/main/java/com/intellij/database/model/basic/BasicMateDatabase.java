package com.intellij.database.model.basic;

/** A database that may be the current one of a connection. */
public interface BasicMateDatabase extends BasicDatabase, BasicMateNamespace {
}
