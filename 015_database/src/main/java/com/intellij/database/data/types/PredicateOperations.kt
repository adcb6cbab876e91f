// Stand-in for the data grid platform: the operators of a predicate that compares a column with a value.
package com.intellij.database.data.types

import com.intellij.database.data.types.domain.LikeOpType
import com.intellij.database.util.DdlBuilder

/** An operator of a predicate: writes `column OP value` into a builder. */
interface PredicateOperation {
  fun write(builder: DdlBuilder, column: ColumnRef, value: PredicateValue)
}

/** A comparison by a symbol; NULL is compared by [nullKeywords] (IS NULL, IS NOT NULL) where the operator has them. */
abstract class ComparePredicateOperation(private val symbol: String, private val nullKeywords: Array<String>?) : PredicateOperation {
  override fun write(builder: DdlBuilder, column: ColumnRef, value: PredicateValue) {
    builder.columnRef(column.name).space()
    if (value is NullPredicateValue && nullKeywords != null) {
      builder.keywords(*nullKeywords)
      return
    }
    builder.symbol(symbol).space()
    value.write(builder)
  }
}

class EqualsPredicateOperation : ComparePredicateOperation("=", arrayOf("IS", "NULL"))

object NotEqualsPredicateOperation : ComparePredicateOperation("<>", arrayOf("IS", "NOT", "NULL"))

object GreaterPredicateOperation : ComparePredicateOperation(">", null)

object LessPredicateOperation : ComparePredicateOperation("<", null)

/**
 * `column [NOT] LIKE 'pattern'`: the value's text put where [type] says; with [escape] the value's own % and _ match themselves
 * (escaped by \, the default escape of LIKE).
 */
class LikePredicateOperation(private val type: LikeOpType, private val escape: Boolean, private val not: Boolean) : PredicateOperation {
  override fun write(builder: DdlBuilder, column: ColumnRef, value: PredicateValue) {
    builder.columnRef(column.name).space()
    if (not) builder.keyword("NOT").space()
    builder.keyword("LIKE").space()
    when (value) {
      is StringPredicateValue -> {
        val text = if (escape) value.str.replace("%", "\\%").replace("_", "\\_") else value.str
        predicateValue(type.prefix + text + type.suffix).write(builder)
      }
      is CustomPlaceholder -> builder.plain("'" + type.prefix + value.text + type.suffix + "'")
      else -> value.write(builder)
    }
  }
}
