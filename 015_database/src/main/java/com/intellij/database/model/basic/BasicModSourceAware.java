package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.meta.BasicMetaType;
import com.intellij.database.model.properties.CompositeText;
import org.jetbrains.annotations.Nullable;

/** A changeable element defined by a source text. */
public interface BasicModSourceAware extends BasicModElement, BasicSourceAware {
  BasicMetaPropertyId<CompositeText> SOURCE_TEXT = BasicMetaPropertyId.create(
    "SourceText", BasicMetaType.createType(CompositeText.class, s -> null, CompositeText::getText), "property.SourceText.title");

  void setSourceText(@Nullable CompositeText text);
}
