package com.intellij.database.model.basic;

/** An element whose position among its siblings matters (such as a column). */
public interface BasicArrangedElement extends BasicElement {
  short getPosition();
}
