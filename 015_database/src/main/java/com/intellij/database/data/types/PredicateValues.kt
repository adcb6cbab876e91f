// Stand-in for the data grid platform: the values a predicate compares a column with.
package com.intellij.database.data.types

import com.intellij.database.util.DdlBuilder

/** A value of a predicate, written into a statement. */
interface PredicateValue {
  fun write(builder: DdlBuilder)
}

/**
 * The value given as text (a value formatted for the user), written as an SQL string literal of the builder's database system (MySQL
 * and MariaDB read a backslash in a literal as an escape, so it is doubled to stand for itself).
 */
fun predicateValue(text: String): PredicateValue = object : PredicateValue {
  override fun write(builder: DdlBuilder) {
    val literal = if (builder.dialect.dbms.isMysql) text.replace("\\", "\\\\") else text
    builder.plain("'" + literal.replace("'", "''") + "'")
  }
}

/**
 * A value given as text, written as an SQL string literal (the server converts it to the column's type). Text taken from the
 * clipboard ([trim]) is written without the blanks and line breaks around it.
 */
class StringPredicateValue(str: String, trim: Boolean) : PredicateValue {
  val str: String = if (trim) str.trim() else str

  override fun write(builder: DdlBuilder) {
    predicateValue(str).write(builder)
  }
}

/** SQL NULL: a predicate compares with it by IS (NOT) NULL. */
object NullPredicateValue : PredicateValue {
  override fun write(builder: DdlBuilder) {
    builder.keyword("NULL")
  }
}

/** A text shown in a value's place (the "..." a user fills in), written as it is. */
class CustomPlaceholder(val text: String) : PredicateValue {
  override fun write(builder: DdlBuilder) {
    builder.plain(text)
  }
}
