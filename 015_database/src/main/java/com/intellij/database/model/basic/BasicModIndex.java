package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.meta.BasicMetaType;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** A changeable index. */
public interface BasicModIndex extends BasicModColumniation, BasicIndex {
  /** The columns sorted in descending order. */
  BasicMetaPropertyId<Set<String>> REVERSE_COL_NAMES = BasicMetaPropertyId.create(
    "ReverseColNames", new BasicMetaType.CollectionMetaType<String, Set<String>>(Set.class, BasicMetaType.createType(String.class, s -> s, s -> s),
                                                                               s -> s.isEmpty() ? Set.of() : new LinkedHashSet<>(Arrays.asList(s.split(","))),
                                                                               l -> String.join(",", l)),
    "property.ReverseColNames.title");

  @NotNull Set<String> getReverseColNames();

  void setReverseColNames(@NotNull Set<String> names);

  @Override
  default @org.jetbrains.annotations.Nullable BasicLikeTable getLikeTable() {
    return BasicIndex.super.getLikeTable();
  }
}
