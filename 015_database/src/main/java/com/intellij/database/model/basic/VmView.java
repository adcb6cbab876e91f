package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.properties.PropertyConverter;

/** A virtual view: a query declared in the IDE. */
public interface VmView extends VmActiveElement, BasicLikeTable {
  BasicMetaPropertyId<String> QUERY = BasicMetaPropertyId.create("Query", PropertyConverter.T_STRING, "property.Query.title");
}
