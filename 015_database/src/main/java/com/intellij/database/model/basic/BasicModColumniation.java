package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.meta.BasicMetaType;
import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.List;

/** A changeable element over columns. */
public interface BasicModColumniation extends BasicModNamedElement, BasicColumniation {
  BasicMetaPropertyId<List<String>> COL_NAMES = BasicMetaPropertyId.create(
    "ColNames", new BasicMetaType.CollectionMetaType<String, List<String>>(List.class, BasicMetaType.createType(String.class, s -> s, s -> s),
                                                                         s -> s.isEmpty() ? List.of() : Arrays.asList(s.split(",")),
                                                                         l -> String.join(",", l)),
    "property.ColNames.title");

  void setColNames(@NotNull List<String> names);
}
