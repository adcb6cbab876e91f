/*
 * Supplies items for a list of name-value pairs: an empty pair for null input, otherwise a new
 * NameValue with the source's name and value.
 */
package com.intellij.database.dbimport.editor.model.applier;

import com.intellij.database.model.NameValue;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.schemaEditor.model.applier.DbListPropModelApplier;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbNameValueListModelApplier<E extends BasicElement> extends DbListPropModelApplier<E, NameValue> {
  public DbNameValueListModelApplier(@NotNull BasicMetaProperty<E, List<NameValue>> property) {
    super(property);
  }

  @Override
  public NameValue createItem(@Nullable NameValue src) {
    return src == null
           ? new NameValue("", "")
           : new NameValue(src.getName(), src.getValue());
  }
}
