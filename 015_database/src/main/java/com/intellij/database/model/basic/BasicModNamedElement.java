package com.intellij.database.model.basic;

import com.intellij.database.model.meta.BasicMetaPropertyId;
import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A changeable element with a name: the name may be quoted, scripted (an expression) or a surrogate made up for an unnamed object. */
public interface BasicModNamedElement extends BasicModElement, BasicNamedElement {
  BasicMetaPropertyId<String> NAME = BasicMetaPropertyId.create("Name", PropertyConverter.T_STRING, "property.Name.title");
  BasicMetaPropertyId<String> COMMENT = BasicMetaPropertyId.create("Comment", PropertyConverter.T_STRING, "property.Comment.title");

  void setName(@NotNull String name);

  void setComment(@Nullable String comment);

  boolean isNameQuoted();

  void setNameQuoted(boolean quoted);

  boolean isNameScripted();

  void setNameScripted(boolean scripted);

  void setNameSurrogate(boolean surrogate);
}
