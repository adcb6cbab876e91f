// Stand-in for the data grid platform: what the predicates of a database system may use.
package com.intellij.database.data.types

import com.intellij.database.Dbms
import com.intellij.database.extractors.ObjectFormatterMode
import com.intellij.database.util.DdlBuilder

/** What predicates of a database system may use, and how a cell's value is formatted for them ([mode]). */
class PredicatesHelper(val supportsInOperator: Boolean, val mode: ObjectFormatterMode) {
  /**
   * One condition on a column: [template] with `{c}` where the column's name goes and `{v}` where the value goes (e.g.
   * `lower({c}) like lower({v})`). Written into a statement run, the value is a parameter (`?`, added to the parameters); written
   * for a reader (the query shown, a grid's filter), it is a literal: a number as it is, a text as an SQL string literal.
   */
  data class PredicateProducer(val column: ColumnRef, val template: String, val value: Any) {
    fun write(builder: DdlBuilder, parameters: MutableList<Any>?) {
      val columnText = DdlBuilder().withDialect(builder.dialect).columnRef(column.name).statement
      val valueText = when {
        parameters != null -> "?".also { parameters.add(value) }
        value is Number -> value.toString()
        else -> DdlBuilder().withDialect(builder.dialect).also { predicateValue(value.toString()).write(it) }.statement
      }
      builder.plain(template.replace("{c}", columnText).replace("{v}", valueText))
    }
  }
}

/** The SQL systems compare a column with a list of values (IN); the document stores don't. */
fun predicatesHelper(dbms: Dbms): PredicatesHelper = PredicatesHelper(!dbms.`in`(Dbms.DOCUMENT_ORIENTED),
                                                                      if (dbms.isMongo) ObjectFormatterMode.JS_SCRIPT else ObjectFormatterMode.SQL_SCRIPT)
