// Stand-in for the data grid platform: what the predicates of a database system may use.
package com.intellij.database.data.types

import com.intellij.database.Dbms

/** What predicates of a database system may use. */
class PredicatesHelper(val supportsInOperator: Boolean)

/** The SQL systems compare a column with a list of values (IN); the document stores don't. */
fun predicatesHelper(dbms: Dbms): PredicatesHelper = PredicatesHelper(!dbms.`in`(Dbms.DOCUMENT_ORIENTED))
