package com.intellij.database.model.basic;

/** An element with the id the server gives it (such as an object id). */
public interface BasicIdentifiedElement extends BasicElement {
  long getObjectId();
}
