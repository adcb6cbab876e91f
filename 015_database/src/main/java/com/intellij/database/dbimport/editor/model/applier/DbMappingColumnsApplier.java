/*
 * Supplies the items for a list property of column mappings. createItem builds a blank mapping for
 * null input, with an empty source column id and target name, no type override and the auto flag
 * off. Otherwise it copies the given mapping.
 */
package com.intellij.database.dbimport.editor.model.applier;

import com.intellij.database.dbimport.editor.data.DetectedColumnsData;
import com.intellij.database.dbimport.editor.data.MappingData;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.schemaEditor.model.applier.DbListPropModelApplier;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbMappingColumnsApplier<E extends BasicElement> extends DbListPropModelApplier<E, MappingData.ColumnMapping> {
  public DbMappingColumnsApplier(@NotNull BasicMetaProperty<E, List<MappingData.ColumnMapping>> property) {
    super(property);
  }

  @Override
  public MappingData.ColumnMapping createItem(@Nullable MappingData.ColumnMapping src) {
    // copy receives all four of src's current values, so no field differs from src.
    return src == null
           ? new MappingData.ColumnMapping(new DetectedColumnsData.ColId(""), "", null, false)
           : src.copy(src.getSrcId(), src.getTgtName(), src.getTgtTypeOverride(), src.isAuto());
  }
}
