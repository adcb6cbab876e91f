package com.intellij.database.model.basic;

/** A changeable element with an object id. */
public interface BasicModIdentifiedElement extends BasicModElement, BasicIdentifiedElement {
  void setObjectId(long id);
}
