/*
 * Applier for a list property of detected columns. It creates each list item as a copy of its
 * source column, or as Column.EMPTY when there is no source.
 */
package com.intellij.database.dbimport.editor.model.applier

import com.intellij.database.dbimport.editor.data.DetectedColumnsData.Column
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.schemaEditor.model.applier.DbListPropModelApplier

class DbDetectedColumnListModelApplier<E : BasicElement?>(prop: BasicMetaProperty<E, List<Column>>)
  : DbListPropModelApplier<E, Column>(prop) {

  override fun createItem(src: Column?): Column {
    return when (src) {
      null -> Column.EMPTY
      else -> src.copy()
    }
  }

}
