package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaReferenceId;

/** A changeable key. */
public interface BasicModKey extends BasicModColumniation, BasicKey {
  BasicMetaReferenceId<BasicModIndex> UNDERLYING_INDEX_REF = BasicMetaReferenceId.create("UnderlyingIndex", BasicModIndex.class,
                                                                                         "property.UnderlyingIndex.title");

  default java.util.List<String> getColNames() {
    return getColumnNames();
  }
}
