package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.properties.PropertyConverter;

/** A changeable trigger. */
public interface BasicModTrigger extends BasicModNamedElement, BasicModSourceAware {
  BasicMetaPropertyId<String> CONDITION = BasicMetaPropertyId.create("Condition", PropertyConverter.T_STRING, "property.Condition.title");
}
