package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.Nullable;

/** A changeable element with a type and a default value (a column, an argument). */
public interface BasicModTypedElement extends BasicModElement {
  BasicMetaPropertyId<String> DEFAULT_EXPRESSION = BasicMetaPropertyId.create("DefaultExpression", PropertyConverter.T_STRING,
                                                                              "property.DefaultExpression.title");

  @Nullable String getDefaultExpression();

  void setDefaultExpression(@Nullable String expression);
}
