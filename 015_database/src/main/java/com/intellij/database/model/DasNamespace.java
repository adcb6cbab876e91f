package com.intellij.database.model;

/** A namespace of a database model: a database (catalog) or a schema. */
public interface DasNamespace extends DasObject {
}
