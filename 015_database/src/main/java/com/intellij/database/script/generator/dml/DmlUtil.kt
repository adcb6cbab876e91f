package com.intellij.database.script.generator.dml

import com.intellij.database.Dbms
import com.intellij.database.data.types.ColumnRef
import com.intellij.database.data.types.PredicateOperation
import com.intellij.database.data.types.PredicateValue
import com.intellij.database.data.types.PredicatesHelper
import com.intellij.database.datagrid.RowSortOrder
import com.intellij.database.datagrid.mutating.ColumnQueryData
import com.intellij.database.model.DasObject
import com.intellij.database.util.DdlBuilder
import com.intellij.openapi.util.Ref

/** Writes the conditions of a where clause into a builder. */
fun interface WhereClause {
  fun write(builder: DdlBuilder)
}

/**
 * The where clause that matches the rows with the values: `column = ?` (or `column is null` for a null value) for each of
 * them, joined by `and`. The values that get a placeholder are added to [parameters] in the placeholders' order; [firstIndex]
 * is the place of the first of them among the statement's parameters, and [count] and [lastIndex] tell how many there were
 * and the place after them.
 */
fun whereClause(values: List<ColumnQueryData>, parameters: MutableList<ColumnQueryData>, dbms: Dbms,
                count: Ref<Int>, lastIndex: Ref<Int>, firstIndex: Int, table: DasObject): WhereClause = WhereClause { builder ->
  var index = firstIndex
  var written = 0
  for ((i, v) in values.withIndex()) {
    if (i > 0) builder.space().keyword("and").space()
    builder.columnRef(v.column.name ?: "")
    if (v.getObject() == null) {
      builder.space().keywords("is", "null")
    }
    else {
      builder.space().symbol("=").space().placeholder()
      parameters.add(v)
      index++
      written++
    }
  }
  count.set(written)
  lastIndex.set(index)
}

/**
 * The where clause of predicates: each column compared with its value by each of its operations, all joined by [operator] (AND
 * when it is empty); the columns qualified by [alias] when one is given.
 */
class ValuesWhereClause(private val values: List<Triple<ColumnRef, PredicateValue, Set<PredicateOperation>>>,
                        private val operator: String, private val alias: String?) : WhereClause {
  override fun write(builder: DdlBuilder) {
    var first = true
    for ((column, value, operations) in values) {
      for (operation in operations) {
        if (!first) builder.space().keyword(operator.ifEmpty { "AND" }).space()
        first = false
        if (alias != null) builder.identifier(alias).symbol(".")
        operation.write(builder, column, value)
      }
    }
  }
}

/**
 * The where clause of predicates joined by [operator] (a search's `OR`); with [parameters] their values are parameters of the
 * statement, added there in the order of their placeholders, else literals.
 */
class PredicatesWhereClause(private val predicates: List<PredicatesHelper.PredicateProducer>, private val operator: String,
                            private val parameters: MutableList<Any>? = null) : WhereClause {
  override fun write(builder: DdlBuilder) {
    for ((i, predicate) in predicates.withIndex()) {
      if (i > 0) builder.space().keyword(operator).space()
      predicate.write(builder, parameters)
    }
  }
}

/** Writes the statements of data tasks in a database system's SQL. */
class DmlHelper internal constructor(private val dbms: Dbms) {
  /**
   * Whether SQL expressions can be the values of cells: the statements of a grid's edits (DatabaseMutator) have an expression's text in
   * place of its value, in every SQL database system (not in MongoDB, whose statements aren't SQL).
   */
  fun supportsExpressionValues(): Boolean = dbms != Dbms.MONGO

  /** The where clause's condition, written into the task's builder. */
  fun generate(task: WhereClauseTask): DdlBuilder = task.builder.also { task.where.write(it) }

  fun generate(task: DmlTask): DmlGenerationResult = when (task) {
    is WhereClauseTask -> DmlGenerationResult(generate(task).statement)
    is SelectTask -> {
      val b = task.builder
      b.keyword("select").space()
      if (task.columns.isEmpty()) b.symbol("*")
      for ((i, c) in task.columns.withIndex()) {
        if (i > 0) b.symbol(",").space()
        b.columnRef(c.name)
      }
      b.space().keyword("from").space().qualifiedRef(task.table)
      task.where?.let {
        b.space().keyword("where").space()
        it.write(b)
      }
      if (task.limit > 0) {
        if (dbms in Dbms.POSTGRES_LIKE || dbms in Dbms.MYSQL_LIKE || dbms == Dbms.SQLITE || dbms == Dbms.H2) {
          b.space().keyword("limit").space().plain(task.limit.toString())
        }
        else {
          b.space().keywords("fetch", "first").space().plain(task.limit.toString()).space().keywords("rows", "only")
        }
      }
      if (task.offset > 0) b.space().keyword("offset").space().plain(task.offset.toString())
      SelectGenerationResult(b, b.statement)
    }
    is WrapInSelectTask -> {
      val b = task.builder
      b.keyword("select").space().plain(if (task.countAll) "count(*)" else "*").space().keyword("from").space().symbol("(")
      val offset = b.length()
      b.plain(task.inner).symbol(")").space().plain(task.alias)
      WrapInSelectResult(b.statement, offset)
    }
    is OrderByTask -> {
      val b = task.builder
      for ((i, p) in task.order.columns.withIndex()) {
        if (i > 0) b.symbol(",").space()
        b.columnRef(p.first)
        if (p.second == RowSortOrder.Type.DESC) b.space().keyword("DESC")
        else if (p.second == RowSortOrder.Type.ASC) b.space().keyword("ASC")
      }
      DmlGenerationResult(b.statement)
    }
  }
}

fun dmlGenerator(dbms: Dbms): DmlHelper = DmlHelper(dbms)
