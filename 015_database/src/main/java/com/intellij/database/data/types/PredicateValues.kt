// Stand-in for the data grid platform: the values a predicate compares a column with.
package com.intellij.database.data.types

import com.intellij.database.util.DdlBuilder

/** A value of a predicate, written into a statement. */
interface PredicateValue {
  fun write(builder: DdlBuilder)
}

/** The value given as text (a value formatted for the user), written as an SQL string literal. */
fun predicateValue(text: String): PredicateValue = object : PredicateValue {
  override fun write(builder: DdlBuilder) {
    builder.plain("'" + text.replace("'", "''") + "'")
  }
}
