/*
 * Holds a project, one raw data source and a selection, and converts that selection between
 * explorer tree nodes and PSI database elements. Each conversion builds a new wrapper through
 * `replace`, which keeps the project and data source and swaps only the selection. The element
 * kind is judged from the first item alone, so a mixed selection is converted as if it were all of
 * that kind. Calls can be chained, with `nullize` turning an empty end result into null.
 */
package com.intellij.database.view

import com.intellij.database.explorer.structure.DvTreeStructureService
import com.intellij.database.model.DasObject
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.families.FamilyWithId
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbObject
import com.intellij.database.psi.DbPsiFacade
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.containers.JBIterable
import com.intellij.util.containers.JBTreeTraverser
import com.intellij.util.containers.asJBIterable

class DbContextDataSourceElements<T : Any>(
  val project: Project,
  val dataSource: RawDataSource,
  val selection: Iterable<T>,
) {
  /**
   * If the first item is already a node, the selection is reinterpreted as it is; otherwise each
   * item goes through `asNode`, and items that map to null are dropped.
   */
  fun asNodes(): DbContextDataSourceElements<BasicNode> {
    return when (selection.firstOrNull()) {
      is BasicNode -> unsafeCast()
      else -> replace(asIterable().filterMap { asNode(it) })
    }
  }

  fun asIterable(): JBIterable<T> = selection.asJBIterable()

  fun <T : Any> filter(clazz: Class<T>) = replace(asIterable().filter(clazz))


  /**
   * Node selections are resolved against the PSI data source that has this data source's unique
   * id; if none is found, the result is empty. Non-node selections pass through unconverted.
   */
  fun asDbElements(): DbContextDataSourceElements<DbElement> {
    return when (selection.firstOrNull()) {
      is BasicNode -> {
        val dbDs = DbPsiFacade.getInstance(project).findDataSource(dataSource.uniqueId)
        val dbElements: JBIterable<DbElement> = if (dbDs == null) JBIterable.empty()
        else asIterable().filterMap { obj -> asDbElement(dbDs, obj) }
        replace(dbElements)
      }
      else -> unsafeCast()
    }
  }

  @Suppress("UNCHECKED_CAST")
  fun parentsForGroups() = when (selection.firstOrNull()) {
    is BasicNode -> parentsForGroups(this as DbContextDataSourceElements<BasicNode>) as DbContextDataSourceElements<T>
    else -> this
  }

  @Suppress("UNCHECKED_CAST")
  fun expandGroups() = when (selection.firstOrNull()) {
    is BasicNode -> expandGroups(this as DbContextDataSourceElements<BasicNode>) as DbContextDataSourceElements<T>
    else -> this
  }

  /**
   * A data source node whose model root is null maps to null and is dropped.
   */
  fun dataSourcesToRoots(): DbContextDataSourceElements<BasicNode> = asNodes().let { s ->
    s.replace(s.asIterable().filterMap { n -> if (n is DataSourceNode) n.modelRoot else n })
  }

  // Walks down from the selection, replacing group (family) nodes by their children
  private fun expandGroups(sel: DbContextDataSourceElements<BasicNode>): DbContextDataSourceElements<BasicNode> {
    val ss = sel.project.service<DvTreeStructureService>()
    // Children come from the tree structure service, and `it!!` is needed because the traverser
    // passes nullable nodes.
    val traverser = JBTreeTraverser.from<BasicNode> { ss.childrenOf(it!!).asIterable() }.withRoots(sel.selection)
    // Only family nodes are expanded, and they are left out of the output, so nested groups
    // flatten recursively. For example, [table T, family F{A, B}] becomes [T, A, B].
    val iterable = traverser.expandAndSkip { n -> n is FamilyWithId }.traverse()
    return sel.replace(iterable)
  }

  private fun parentsForGroups(sel: DbContextDataSourceElements<BasicNode>): DbContextDataSourceElements<BasicNode> {
    return sel.replace(sel.asIterable().filterMap { n ->
      val ss = sel.project.service<DvTreeStructureService>()
      parentForGroup(n, ss)
    })
  }

  // Data sources map to their model root, group nodes to their nearest non-group parent
  private fun parentForGroup(n: BasicNode?, ss: DvTreeStructureService): BasicNode? = when {
    n is DataSourceNode -> n.modelRoot
    // Climbs through nested families. A null parent ends the chain as null, so `filterMap` drops
    // that node.
    n is FamilyWithId -> parentForGroup(ss.parentOf(n), ss)
    else -> n
  }

  /**
   * A data source becomes the root of its model only when that model is a BasicModel, and a PSI
   * object becomes its delegate when that delegate is a node.
   */
  private fun asNode(o: T): BasicNode? {
    return when (o) {
      is DbDataSource -> (o.delegateDataSource.model as? BasicModel)?.root
      is DataSourceNode -> (o.dataSource.model as? BasicModel)?.root
      is DbObject -> o.delegate as? BasicNode
      else -> o as? BasicNode
    }
  }


  /**
   * A data source node maps to the PSI data source itself.
   */
  private fun asDbElement(dbDs: DbDataSource, o: T): DbElement? {
    return when (o) {
      is DasObject -> dbDs.findElement(o)
      is DataSourceNode -> dbDs
      else -> null
    }
  }

  /**
   * Lets the new selection be built in a lambda whose receiver is this wrapper.
   */
  inline fun <U: Any> replace(replacer: DbContextDataSourceElements<T>.() -> Iterable<U>) = replace(replacer())
  fun <U: Any> replace(selection: Iterable<U>) = DbContextDataSourceElements(project, dataSource, selection)

  @Suppress("UNCHECKED_CAST")
  private fun <U: Any> unsafeCast(): DbContextDataSourceElements<U> = this as DbContextDataSourceElements<U>

  /**
   * `any()` pulls at most one element from the selection.
   */
  fun nullize(): DbContextDataSourceElements<T>? = takeIf { it.selection.any() }
}
