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
import kotlin.sequences.asIterable

class DbContextDataSourceElements<out T>(
  val project: Project,
  val dataSource: RawDataSource,
  val selection: Iterable<@UnsafeVariance T>
) {
  @Suppress("UNCHECKED_CAST")
  private fun <U> unsafeCast() = this as DbContextDataSourceElements<U>

  /**
   * When the first element is already a BasicNode the whole selection is taken as nodes without
   * checking the rest; otherwise each element is mapped and those with no node are dropped.
   */
  fun asNodes(): DbContextDataSourceElements<BasicNode> = selection.firstOrNull().let { it as? BasicNode }?.let { unsafeCast() }
                                                          ?: replace(asIterable().filterMap(this::asNode))

  fun asIterable(): JBIterable<@UnsafeVariance T> = selection.asJBIterable()

  @Suppress("unused")
  fun asDbElements(): DbContextDataSourceElements<DbElement> = selection.firstOrNull().let { it as? BasicNode }?.let {
    DbPsiFacade.getInstance(project).findDataSource(dataSource.uniqueId)?.let { dbDs ->
      asIterable().filterMap { asDbElement(dbDs, it) }
    } ?: JBIterable.empty()
  }?.let { replace(it) } ?: unsafeCast()

  fun parentsForGroups(): DbContextDataSourceElements<T> = selection.firstOrNull().let { it as? BasicNode }?.let { parentsForGroups(unsafeCast<BasicNode>()).unsafeCast() } ?: this
  fun expandGroups(): DbContextDataSourceElements<T> = selection.firstOrNull().let { it as? BasicNode }?.let { expandGroups(unsafeCast<BasicNode>()).unsafeCast() } ?: this
  fun dataSourcesToRoots() : DbContextDataSourceElements<BasicNode> = asNodes().replace { s -> s.asIterable().filterMap { if (it is DataSourceNode) it.modelRoot as BasicNode else it } }

  fun <U: Any> filter(clazz : Class<U>) = replace { it.asIterable().filter(clazz) }

  // group nodes are replaced by their children, recursively
  private fun expandGroups(sel: DbContextDataSourceElements<BasicNode>) = sel.replace { selection ->
    val ss = sel.project.service<DvTreeStructureService>()
    JBTreeTraverser.from<BasicNode> { ss.childrenOf(it).asIterable() }
      .withRoots(selection.selection).expandAndSkip { it is FamilyWithId }
      .traverse()
  }

  private fun parentsForGroups(sel: DbContextDataSourceElements<BasicNode>) = sel.replace { selection ->
    selection.asIterable().filterMap { n -> parentForGroup(n, sel.project.service<DvTreeStructureService>()) }
  }

  /**
   * Walks up through nested groups until a non-group node, so a group deep in a tree maps to its
   * owning object; a data source node maps to its model root.
   */
  private fun parentForGroup(n: BasicNode, ss: DvTreeStructureService) : BasicNode = when (n) {
    is DataSourceNode -> n.modelRoot as BasicNode
    is FamilyWithId -> parentForGroup(ss.parentOf(n), ss)
    else -> n
  }

  private fun asNode(o : @UnsafeVariance T) = when(o) {
    is DbDataSource -> o.delegateDataSource.model.let { it as? BasicModel }?.root?.let { it as? BasicNode }
    is DataSourceNode -> o.dataSource.model.let { it as? BasicModel }?.root?.let { it as? BasicNode }
    is DbObject -> o.delegate.let { it as? BasicNode }
    else -> o as? BasicNode
  }

  /**
   * A data source node stands for the DbDataSource as a whole; elements that are neither DasObject
   * nor DataSourceNode are dropped.
   */
  private fun asDbElement(dbDs : DbDataSource, o : @UnsafeVariance T) = when {
    o is DasObject ->  dbDs.findElement(o)
    o is DataSourceNode -> dbDs as DbElement
    else -> null
  }

  inline fun <U> replace(replacer: (DbContextDataSourceElements<@UnsafeVariance T>) -> Iterable<@UnsafeVariance U>) =
    replace(replacer(this))

  fun <U> replace(selection: Iterable<U>) = DbContextDataSourceElements<U>(project, dataSource, selection)

  /**
   * Returns null for an empty selection, which lets callers chain with ?. instead of checking for
   * emptiness.
   */
  fun nullize(): DbContextDataSourceElements<@UnsafeVariance T>? = takeIf { it.selection.iterator().hasNext() }
}
