package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.properties.PropertyConverter;

/** A changeable check constraint. */
public interface BasicModLikeCheck extends BasicModNamedElement {
  BasicMetaPropertyId<String> PREDICATE = BasicMetaPropertyId.create("Predicate", PropertyConverter.T_STRING, "property.Predicate.title");
}
