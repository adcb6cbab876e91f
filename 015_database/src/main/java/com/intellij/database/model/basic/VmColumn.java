package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.properties.PropertyConverter;

/** A virtual column. */
public interface VmColumn extends VmActiveElement, BasicLikeColumn {
  BasicMetaPropertyId<String> EXPRESSION = BasicMetaPropertyId.create("Expression", PropertyConverter.T_STRING, "property.Expression.title");
}
