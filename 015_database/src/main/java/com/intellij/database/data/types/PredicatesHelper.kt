// Stand-in for the data grid platform: what the predicates of a database system may use.
package com.intellij.database.data.types

import com.intellij.database.Dbms
import com.intellij.database.extractors.ObjectFormatterMode

/** What predicates of a database system may use, and how a cell's value is formatted for them ([mode]). */
class PredicatesHelper(val supportsInOperator: Boolean, val mode: ObjectFormatterMode)

/** The SQL systems compare a column with a list of values (IN); the document stores don't. */
fun predicatesHelper(dbms: Dbms): PredicatesHelper = PredicatesHelper(!dbms.`in`(Dbms.DOCUMENT_ORIENTED),
                                                                      if (dbms.isMongo) ObjectFormatterMode.JS_SCRIPT else ObjectFormatterMode.SQL_SCRIPT)
