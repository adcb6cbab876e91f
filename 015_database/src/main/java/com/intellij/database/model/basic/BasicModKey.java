package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.meta.BasicMetaReferenceId;

/** A changeable key. */
public interface BasicModKey extends BasicModColumniation, BasicKey {
  BasicMetaReferenceId<BasicModIndex> UNDERLYING_INDEX_REF = BasicMetaReferenceId.create("UnderlyingIndex", BasicModIndex.class,
                                                                                         "property.UnderlyingIndex.title");
  /** Whether the key is the table's primary key (a unique key else). */
  BasicMetaPropertyId<Boolean> PRIMARY = BasicMetaPropertyId.create("Primary", com.intellij.database.model.properties.PropertyConverter.T_BOOLEAN,
                                                                    "property.Primary.title");

  default java.util.List<String> getColNames() {
    return getColumnNames();
  }
}
