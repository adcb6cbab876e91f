// Stand-in for the data grid platform: the column a predicate of a filter or a query is written for.
package com.intellij.database.data.types

import com.intellij.database.datagrid.GridColumn
import com.intellij.database.model.DasColumn
import com.intellij.database.model.DasTable

/** A column named in a predicate. */
interface ColumnRef {
  val name: String
}

/** A column of the database model. */
class DasColumnRef(@JvmField val col: DasColumn) : ColumnRef {
  override val name: String
    get() = col.name
}

/** A column of a grid (of the table, when the grid shows one). */
class ConsumerColumnRef(@JvmField val column: GridColumn, @JvmField val table: DasTable?) : ColumnRef {
  override val name: String
    get() = column.name
}
