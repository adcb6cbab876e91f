/*
 * Turns tables into full-text search units and either renders SQL for the first N of them or
 * checks whether any unit has predicates. chooseElementsIterator is the shared step: it yields
 * lazy triples of predicates, table and matching tree element. For Cassandra each column is a
 * separate unit, and for other databases each table is one unit. Because the sequences are lazy,
 * callers that stop early never compute predicates for the remaining tables.
 */
package com.intellij.database.fulltextsearch

import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.database.actions.FullTextSearchAction
import com.intellij.database.data.types.DasColumnRef
import com.intellij.database.data.types.PredicatesHelper.PredicateProducer
import com.intellij.database.model.DasObject
import com.intellij.database.model.basic.BasicTableOrView
import com.intellij.database.psi.DbColumn
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbTable
import com.intellij.database.psi.DbTableImpl
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DdlBuilder
import com.intellij.util.containers.ContainerUtil

/**
 * elements must be non-empty, since first() throws on an empty list; the first table's data source
 * and dialect are used for every statement.
 */
fun getQueryForFirstNElements(elements: List<DbTable>, maxElementsCount: Int, options: FullTextSearchOptions): String {
  val dataSource = elements.first().dataSource
  val dialect = DbImplUtil.getDatabaseDialect(dataSource.dbms)
  val builder = DdlBuilder().withDialect(dialect).qualifyReferences(true)
  var count = 0
  for ((tables, _) in FullTextSearchAction.TableGrouper(elements).groups) {
    for ((predicates, table, _) in chooseElementsIterator(tables, dataSource, options)) {
      // Units without predicates emit no statement and do not count toward the limit.
      if (predicates.isNotEmpty()) {
        FullTextSearchAction.searchStatement(builder, table, dataSource, options, predicates, firstNQuery = true)
        builder.newStatement().newLine()
        count += 1
        // Example: with maxElementsCount 3 and five searchable units, the third statement returns
        // early, with the same comment line above and below the script; if the limit is never hit,
        // the script is returned without it.
        if (count >= maxElementsCount) {
          val comment = "-- " + DatabaseBundle.message("full.text.search.first.N.queries", maxElementsCount)
          return comment + "\n\n" + builder.statement + "\n" + comment
        }
      }
    }
  }
  return builder.statement
}

/**
 * Returns FOUND at the first unit with any predicate. Each target has at most perTargetCheckAtMost
 * units checked. Hitting that cap turns a miss into UNKNOWN rather than NOT_FOUND, because the
 * unchecked units might have matched.
 */
fun tryFindSearchableTargets(targets: Collection<DbTable>,
                             perTargetCheckAtMost: Int,
                             options: FullTextSearchOptions
): SearchableTargetsSearchResult {
  var someTablesAreSkipped = false
  targets@ for (target in targets) {
    // count runs across all groups of one target and restarts for the next target.
    var count = 0
    val elementsGroups = FullTextSearchAction.TableGrouper(listOf(target)).groups
    for ((tables, _) in elementsGroups) {
      val dataSource = target.dataSource
      val triples = chooseElementsIterator(tables, dataSource, options)
      for ((predicates) in triples) {
        if (predicates.isNotEmpty()) return SearchableTargetsSearchResult.FOUND
        count += 1
        if (count >= perTargetCheckAtMost) {
          someTablesAreSkipped = true
          continue@targets
        }
      }
    }
  }
  return if (someTablesAreSkipped)
    SearchableTargetsSearchResult.UNKNOWN
  else
    SearchableTargetsSearchResult.NOT_FOUND
}

fun chooseElementsIterator(tables: Collection<BasicTableOrView>,
                           dataSource: DbDataSource,
                           options: FullTextSearchOptions
): Sequence<Triple<List<PredicateProducer>, BasicTableOrView, DbElement>> {
  return when {
    dataSource.dbms == Dbms.CASSANDRA -> byColumn(tables, dataSource, options)
    else -> byTable(tables, dataSource, options)
  }
}

private fun byTable(tables: Collection<BasicTableOrView>,
                    dataSource: DbDataSource,
                    options: FullTextSearchOptions
): Sequence<Triple<List<PredicateProducer>, BasicTableOrView, DbElement>> {
  // Predicates of all columns are flattened into one deduplicated list, so each table yields at
  // most one triple, possibly with an empty list; tables whose element is not a DbTableImpl are
  // dropped.
  return tables.asSequence().mapNotNull { table: BasicTableOrView ->
    val predicates = FullTextSearchAction.getPredicates(dataSource.dbms, dataSource.version, table, options)
    val element = DbImplUtilCore.findElement(dataSource, table as DasObject)
    if (element is DbTableImpl) {
      val uniquePredicates = predicates.values.flatMap { it }.toMutableList()
      ContainerUtil.removeDuplicates(uniquePredicates)
      Triple(uniquePredicates, table, element)
    } else null
  }
}

private fun byColumn(tables: Collection<BasicTableOrView>,
                     dataSource: DbDataSource,
                     options: FullTextSearchOptions
): Sequence<Triple<List<PredicateProducer>, BasicTableOrView, DbElement>> {
  // Each column entry becomes its own triple carrying only that column's predicates; entries whose
  // key is not a DasColumnRef, or whose element is not a DbColumn, are dropped.
  return tables.asSequence().flatMap { table: BasicTableOrView ->
    val predicateEntries = FullTextSearchAction.getPredicates(dataSource.dbms, dataSource.version, table, options)
    predicateEntries.asSequence().mapNotNull { (column, predicates) ->
      if (column is DasColumnRef) {
        val element = DbImplUtilCore.findElement(dataSource, column.col as DasObject)
        if (element is DbColumn) return@mapNotNull Triple(predicates, table, element)
      }
      null
    }
  }
}
