package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.meta.BasicMetaReferenceId;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/** A changeable foreign key. */
public interface BasicModForeignKey extends BasicModColumniation, BasicForeignKey {
  BasicMetaReferenceId<BasicLikeTable> REF_TABLE_REF = BasicMetaReferenceId.create("RefTable", BasicLikeTable.class, "property.RefTable.title");
  BasicMetaPropertyId<List<String>> REF_COL_NAMES = BasicMetaPropertyId.create("RefColNames", COL_NAMES.type, "property.RefColNames.title");

  void setRefColNames(@NotNull List<String> names);
}
