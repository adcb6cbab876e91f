/*
 * Shows one full-text search hit as a usage entry: the element name followed by a grayed hit
 * count. Navigating opens the owning table's data, filtered by the stored predicates. Instances
 * come only from create, which formats the count, and entries are ordered by their displayed text.
 */
package com.intellij.database.fulltextsearch

import com.intellij.database.Dbms
import com.intellij.database.data.types.PredicatesHelper.PredicateProducer
import com.intellij.database.psi.DbColumnImpl
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbElementUsageBase
import com.intellij.database.psi.DbTableImpl
import com.intellij.database.script.generator.dml.PredicatesWhereClause
import com.intellij.database.script.generator.dml.dmlGenerator
import com.intellij.database.script.generator.dml.whereClause
import com.intellij.database.util.DdlBuilder
import com.intellij.database.view.DbNavigationUtils
import com.intellij.ui.SimpleTextAttributes
import com.intellij.usages.TextChunk

class FullTextSearchDbElementUsage private constructor(
  text: String,
  element: DbElement,
  textChunks: Array<TextChunk>,
  val usagesCount: Int,
  private val predicates: List<PredicateProducer>
) : DbElementUsageBase<DbElement>(text, element, textChunks), Comparable<FullTextSearchDbElementUsage> {
  companion object {
    fun create(
      element: DbElement,
      usagesCount: Int,
      maxNumOfFetchedRows: Int,
      predicates: List<PredicateProducer>
    ): FullTextSearchDbElementUsage {
      val name = element.name
      // A count equal to the fetch limit may be truncated, so it gets a plus: 100 with limit 100
      // shows " (100+)", while 42 shows " (42)".
      val desc = if (usagesCount == maxNumOfFetchedRows) " ($usagesCount+)" else " ($usagesCount)"
      val chunks: Array<TextChunk> = arrayOf(
        TextChunk(SimpleTextAttributes.REGULAR_ATTRIBUTES.toTextAttributes(), name),
        TextChunk(SimpleTextAttributes.GRAYED_ATTRIBUTES.toTextAttributes(), desc)
      )
      return FullTextSearchDbElementUsage(name + desc, element, chunks, usagesCount, predicates)
    }
  }

  override fun doNavigate(requestFocus: Boolean) {
    // A column hit navigates to its parent table; any other element, or a parent that is not a
    // DbTableImpl, makes navigation do nothing.
    val table = when (val e = myElement) {
      is DbTableImpl -> e
      is DbColumnImpl -> e.parent as? DbTableImpl
      else -> null
    } ?: return
    // The predicates are joined with OR, so the data view shows rows matching any of them.
    DbNavigationUtils.navigateToData(table, requestFocus, null) { b: DdlBuilder, _, dbms: Dbms ->
      PredicatesWhereClause(predicates, "OR")
        .let { whereClause(it) }
        .let { dmlGenerator(dbms).generate(it.build(b)) }
    }
  }

  override fun compareTo(other: FullTextSearchDbElementUsage): Int {
    if (this == other) return 0
    return myText.compareTo(other.myText)
  }
}
