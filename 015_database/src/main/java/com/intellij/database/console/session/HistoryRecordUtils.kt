package com.intellij.database.console.session

import com.intellij.database.Dbms

/**
 * A query as a console's history keeps it: trimmed, and ended with the statement delimiter where the database system has one
 * (not a Mongo shell), so that an entry taken back from the history runs as it is.
 */
fun formatHistoryRecord(dbms: Dbms, query: String): String {
  val text = query.trim()
  return if (dbms.isMongo || text.isEmpty() || text.endsWith(";")) text else "$text;"
}
