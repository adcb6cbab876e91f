package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.meta.BasicMetaType;

/** A changeable element with a position. */
public interface BasicModArrangedElement extends BasicModElement, BasicArrangedElement {
  BasicMetaPropertyId<Short> POSITION = BasicMetaPropertyId.create("Position", BasicMetaType.createType(Short.class, Short::valueOf, String::valueOf),
                                                                   "property.Position.title");

  void setPosition(short position);
}
