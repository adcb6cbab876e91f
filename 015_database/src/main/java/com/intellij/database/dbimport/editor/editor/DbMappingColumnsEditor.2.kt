package com.intellij.database.dbimport.editor.editor

import com.intellij.database.dbimport.editor.data.DetectedColumnsData.ColId
import com.intellij.database.dbimport.editor.data.DetectedColumnsData.Column

/**
 * The leading NUL character keeps this id from colliding with any real column name.
 */
internal val MY_AUTO: ColId = ColId("\u0000auto")
/**
 * The empty id marks "not mapped" and matches the empty-name case that renderers show as "<skip>".
 */
private val MY_NOT_MAPPED: ColId = ColId("")


// Prepends the "auto" and "not mapped" placeholder entries to the given columns
internal fun withExtraItems(columns: List<Column>): Array<Column?> {
  // Indexes 0 and 1 hold the placeholders, so real column i lands at i + 2.
  val right = arrayOfNulls<Column>(2 + columns.size)
  right[0] = Column(MY_AUTO, MY_AUTO.value, null, "")
  right[1] = Column(MY_NOT_MAPPED, MY_NOT_MAPPED.value, null, "")
  columns.withIndex().forEach { (i, column) -> right[i + 2] = column }
  return right
}
