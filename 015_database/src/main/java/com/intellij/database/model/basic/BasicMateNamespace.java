package com.intellij.database.model.basic;

/** A namespace that may be the current one of a connection (a schema, a database). */
public interface BasicMateNamespace extends BasicNamespace {
}
