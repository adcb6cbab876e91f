package com.intellij.database.psi

/** The text of a database element: its definition (DDL) as the data source's server would write it. */
interface DbElementTextProvider {
  fun getText(element: DbElement): String
}
