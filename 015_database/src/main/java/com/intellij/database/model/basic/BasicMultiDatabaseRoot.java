package com.intellij.database.model.basic;

/** The root of a model of several databases (a server with databases that hold schemas). */
public interface BasicMultiDatabaseRoot extends BasicRoot {
}
