// Stand-in for the data grid platform: the column a predicate of a filter or a query is written for.
package com.intellij.database.data.types

import com.intellij.database.model.DasColumn

/** A column named in a predicate. */
interface ColumnRef {
  val name: String
}

/** A column of the database model. */
class DasColumnRef(@JvmField val col: DasColumn) : ColumnRef {
  override val name: String
    get() = col.name
}
