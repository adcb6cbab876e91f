package com.intellij.database.script.generator.dml

import com.intellij.database.model.DasObject
import com.intellij.database.util.DdlBuilder
import com.intellij.database.util.Version
import com.intellij.openapi.project.Project

/** A statement over data to write: into its builder, for a server version. */
sealed class DmlTask(@JvmField val builder: DdlBuilder, @JvmField val version: Version?)

/** A select of all the columns of the table, with a where clause and at most so many rows. */
class SelectTask internal constructor(builder: DdlBuilder, version: Version?, @JvmField val table: DasObject,
                                      @JvmField val where: WhereClause?, @JvmField val limit: Int) : DmlTask(builder, version) {
  class Builder internal constructor(private val table: DasObject) {
    private var version: Version? = null
    private var where: WhereClause? = null
    private var limit = 0

    fun version(version: Version?): Builder = apply { this.version = version }
    fun limit(limit: Int): Builder = apply { this.limit = limit }
    fun whereClause(where: WhereClause?): Builder = apply { this.where = where }
    fun build(builder: DdlBuilder): SelectTask = SelectTask(builder, version, table, where, limit)
  }
}

/** A select around a statement's text: counting its rows. */
class WrapInSelectTask internal constructor(builder: DdlBuilder, version: Version?, @JvmField val inner: String,
                                            @JvmField val countAll: Boolean) : DmlTask(builder, version) {
  class Builder internal constructor(private val inner: String) {
    private var version: Version? = null
    private var countAll = false

    fun countAll(): Builder = apply { countAll = true }
    fun version(version: Version?): Builder = apply { this.version = version }
    fun build(builder: DdlBuilder): WrapInSelectTask = WrapInSelectTask(builder, version, inner, countAll)
  }
}

/** The items of an order by clause. */
class OrderByTask internal constructor(builder: DdlBuilder, @JvmField val order: ColumnsOrderBy) : DmlTask(builder, null) {
  class Builder internal constructor(private val order: ColumnsOrderBy) {
    fun build(builder: DdlBuilder): OrderByTask = OrderByTask(builder, order)
  }
}

fun allColumns(table: DasObject): SelectTask.Builder = SelectTask.Builder(table)

fun wrapInSelect(statement: String, project: Project?): WrapInSelectTask.Builder = WrapInSelectTask.Builder(statement)

fun orderBy(order: ColumnsOrderBy): OrderByTask.Builder = OrderByTask.Builder(order)
