package com.intellij.database.script.generator.dml

import com.intellij.database.data.types.ColumnRef
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.DasObject
import com.intellij.database.util.DdlBuilder
import com.intellij.database.util.Version
import com.intellij.openapi.project.Project

/** A statement over data to write: into its builder, for a server version. */
sealed class DmlTask(@JvmField val builder: DdlBuilder, @JvmField val version: Version?)

/** A select of all the columns of the table (or of the columns given), with a where clause, at most so many rows from an offset. */
class SelectTask internal constructor(builder: DdlBuilder, version: Version?, @JvmField val table: DasObject,
                                      @JvmField val where: WhereClause?, @JvmField val limit: Int,
                                      @JvmField val columns: List<ColumnRef> = emptyList(), @JvmField val offset: Int = 0) : DmlTask(builder, version) {
  companion object {
    class Builder(private val table: DasObject) {
      private var version: Version? = null
      private var where: WhereClause? = null
      private var limit = 0
      private var columns: List<ColumnRef> = emptyList()
      private var offset = 0

      fun version(version: Version?): Builder = apply { this.version = version }
      fun limit(limit: Int): Builder = apply { this.limit = limit }
      fun whereClause(where: WhereClause?): Builder = apply { this.where = where }
      fun columns(columns: List<ColumnRef>): Builder = apply { this.columns = columns }
      fun offset(offset: Int): Builder = apply { this.offset = offset }

      /** The data source's virtual columns are selected too: here a table has none besides its own, which `*` selects. */
      fun withVirtualColumns(system: DasDataSource): Builder = this
      fun build(builder: DdlBuilder): SelectTask = SelectTask(builder, version, table, where, limit, columns, offset)
    }
  }
}

/** A select around a statement's text: counting its rows. */
class WrapInSelectTask internal constructor(builder: DdlBuilder, version: Version?, @JvmField val inner: String,
                                            @JvmField val countAll: Boolean, @JvmField val alias: String = "t") : DmlTask(builder, version) {
  class Builder internal constructor(private val inner: String) {
    private var version: Version? = null
    private var countAll = false
    private var alias = "t"

    fun countAll(): Builder = apply { countAll = true }
    fun version(version: Version?): Builder = apply { this.version = version }
    /** The alias of the wrapped statement (t when none is given). */
    fun alias(alias: String): Builder = apply { this.alias = alias }
    fun build(builder: DdlBuilder): WrapInSelectTask = WrapInSelectTask(builder, version, inner, countAll, alias)
  }
}

/** The items of an order by clause. */
class OrderByTask internal constructor(builder: DdlBuilder, @JvmField val order: ColumnsOrderBy) : DmlTask(builder, null) {
  class Builder internal constructor(private val order: ColumnsOrderBy) {
    fun build(builder: DdlBuilder): OrderByTask = OrderByTask(builder, order)
  }
}

/** A where clause alone (the condition of a filter), for the table it filters. */
class WhereClauseTask internal constructor(builder: DdlBuilder, version: Version?, @JvmField val where: WhereClause,
                                           @JvmField val table: DasObject?) : DmlTask(builder, version) {
  class Builder internal constructor(private val where: WhereClause) {
    private var version: Version? = null
    private var table: DasObject? = null

    fun table(table: DasObject?): Builder = apply { this.table = table }
    fun version(version: Version?): Builder = apply { this.version = version }
    fun build(builder: DdlBuilder): WhereClauseTask = WhereClauseTask(builder, version, where, table)
  }
}

fun whereClause(where: WhereClause): WhereClauseTask.Builder = WhereClauseTask.Builder(where)

fun allColumns(table: DasObject): SelectTask.Companion.Builder = SelectTask.Companion.Builder(table)

fun wrapInSelect(statement: String, project: Project?): WrapInSelectTask.Builder = WrapInSelectTask.Builder(statement)

fun orderBy(order: ColumnsOrderBy): OrderByTask.Builder = OrderByTask.Builder(order)
