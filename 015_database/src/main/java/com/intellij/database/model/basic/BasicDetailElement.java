package com.intellij.database.model.basic;

/** A detail of an object that the introspector reads with it (refreshed as a fragment of its object). */
public interface BasicDetailElement extends BasicElement {
}
