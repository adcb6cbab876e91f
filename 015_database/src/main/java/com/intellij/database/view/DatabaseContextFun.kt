/*
 * Reads the current selection out of a DataContext and turns it into database tree nodes, model
 * elements, DbElement wrappers or raw data sources. Most accessors branch on fromDatabaseTree: a
 * tree-originated context is read through DATABASE_NODES, while other contexts fall back to
 * DB_ELEMENTS, PSI element arrays, a single PSI element or the open editor. Node-to-wrapper
 * conversion uses the project's DbModelRegistry service, and group expansion uses
 * DvTreeStructureService, so those paths need a project in the context. Results are lazy
 * JBIterables or lists, and a missing key usually gives an empty result or null.
 */
@file:JvmName("DatabaseContextFun")

package com.intellij.database.view

import com.intellij.database.DatabaseDataKeysCore
import com.intellij.database.DbModelRegistry
import com.intellij.database.dataSource.getRealModelRoot
import com.intellij.database.explorer.structure.DvHostNode
import com.intellij.database.explorer.structure.DvTreeFilesLayer
import com.intellij.database.explorer.structure.DvTreeNodeRank
import com.intellij.database.explorer.structure.DvTreeStructureService
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.basic.BasicObjectNode
import com.intellij.database.model.families.Family
import com.intellij.database.model.families.FamilyWithId
import com.intellij.database.model.families.HostFamily
import com.intellij.database.model.getBasicElement
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.util.DbImplUtil
import com.intellij.ide.actions.SelectInContextImpl
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.sql.psi.SqlPsiFacade
import com.intellij.util.Functions
import com.intellij.util.containers.JBIterable
import com.intellij.util.containers.JBTreeTraverser
import com.intellij.util.containers.TreeTraversal
import com.intellij.util.containers.asJBIterable

import java.util.Collections

import org.jetbrains.annotations.ApiStatus

/**
 * True whenever DATABASE_TREE_IS_ORIGIN holds any non-null value; the value itself is ignored.
 */
fun DataContext.fromDatabaseTree(): Boolean = getData(DatabaseView.DATABASE_TREE_IS_ORIGIN) != null

/**
 * Substitutes the shared empty array for an absent key, so callers never get null.
 */
val DataContext.selectedNodesArray: Array<BasicNode>
  get() = getData(DatabaseView.DATABASE_NODES) ?: DatabaseViewPanel.EMPTY_NODES_ARRAY

val DataContext.selectedNodes: JBIterable<BasicNode>
  get() {
    val nodes = getData(DatabaseView.DATABASE_NODES)
    // A null array and an empty array both give an empty iterable.
    return if (nodes.isNullOrEmpty()) JBIterable.empty() else JBIterable.of(*nodes)
  }

val DataContext.selectedSingleNode: BasicNode?
  get() {
    val nodes = getData(DatabaseView.DATABASE_NODES)
    // Needs exactly one selected node; a selection of two yields null, not the first node.
    return if (nodes?.size == 1) nodes[0] else null
  }

/**
 * Each selected node is a traversal root, and only FamilyWithId nodes have children here. A group
 * of three tables is replaced by those three tables, while an ordinary node is its own leaf.
 * Leaves that are neither BasicObjectNode nor DataSourceNode are dropped, and unique removes a
 * node that is reached both directly and through its group.
 */
val DataContext.selectedNodesExpandingGroups: JBIterable<BasicNode>
  get() {
    // Without a project there is no structure service, so nothing is returned even when nodes are
    // selected.
    val project = project ?: return JBIterable.empty()
    val ss = project.service<DvTreeStructureService>()
    val nodes = getData(DatabaseView.DATABASE_NODES)?.takeIf { it.isNotEmpty() } ?: return JBIterable.empty()
    // only groups are expanded, their leaves replace them
    return JBTreeTraverser.from<Any> { node -> if (node is FamilyWithId) ss.childrenOf(node).asIterable() else Collections.emptyList() }
      .withRoots(*nodes)
      .traverse(TreeTraversal.LEAVES_DFS)
      .filter(BasicNode::class.java)
      .filter { o -> o is BasicObjectNode<*> || o is DataSourceNode }
      .unique()
  }

/**
 * A data source node becomes its model root when it has one, and a host family or host node
 * becomes its host. unique then collapses, for example, two selected host nodes of the same host
 * into one entry.
 */
val DataContext.selectedNodesWithParentsForGroups: JBIterable<BasicNode>
  get() = selectedNodes
    .filterMap2 { if (it is DataSourceNode) it.modelRoot ?: it else it }
    .filterMap2 { if (it is HostFamily<*>) it.host else if (it is DvHostNode) it.host else it }
    .unique()

val DataContext.selectedElements: JBIterable<BasicElement>
  get() {
    val elements: Array<BasicElement>? = getData(DatabaseView.DATABASE_ELEMENTS)
    return if (elements.isNullOrEmpty()) JBIterable.empty() else JBIterable.of(*elements)
  }

/**
 * A family counts only when it has exactly one member. A data source node gives its model root,
 * which may be null.
 */
val DataContext.selectedSingleElement: BasicElement?
  get() = when (val node = selectedSingleNode) {
    is BasicElement -> node
    is Family<*> -> if (node.size == 1) node.first() else null
    is DataSourceNode -> node.modelRoot
    else -> null
  }

val DataContext.selectedTreeNodeRanks: Set<DvTreeNodeRank>
  get() = getData(DatabaseView.DATABASE_NODE_RANKS) ?: emptySet()

val DataContext.selectionRelatedSingleDataSource: DataSourceNode?
  get() = getData(DatabaseView.DATABASE_RELATED_SINGLE_DATA_SOURCE)

val DataContext.selectionRelatedDataSources: List<DataSourceNode>
  get() {
    val nodes = getData(DatabaseView.DATABASE_RELATED_DATA_SOURCES) ?: return emptyList()
    // Copies the array into a list.
    return listOf(*nodes)
  }

/**
 * Tree data source nodes are unwrapped to their delegate. Elsewhere, DbDataSource wrappers among
 * the selected DbElements are unwrapped, and those whose delegate is null are dropped.
 */
val DataContext.selectedDataSources: JBIterable<RawDataSource>
  get() = if (fromDatabaseTree()) {
    selectedNodes.filter(DataSourceNode::class.java).map { it.dataSource.getDelegate() }
  }
  else {
    selectedDbElements.filter(DbDataSource::class.java).filterMap(DbDataSource::getDelegateDataSource)
  }

/**
 * Fallback order: the tree selection, then a non-empty DB_ELEMENTS array, then the single
 * PSI_ELEMENT, otherwise empty. The PSI element is converted directly when it is a DbElement;
 * otherwise its related DB elements are found through SqlPsiFacade. An empty DB_ELEMENTS array
 * falls through to the PSI element.
 */
val DataContext.actualElements: JBIterable<BasicElement>
  get() = when {
    fromDatabaseTree() -> selectedElements
    else -> getData(DatabaseView.DB_ELEMENTS)?.takeIf { it.isNotEmpty() }?.let { JBIterable.of(*it).toBasicElements() }
      ?: getData(CommonDataKeys.PSI_ELEMENT)?.let {
        if (it is DbElement) JBIterable.of<DbElement>(it).toBasicElements()
        else SqlPsiFacade.getInstance(it.project).findRelatedDbElements(it, true).toBasicElements()
      } ?: JBIterable.empty()
  }

private fun JBIterable<DbElement>.toBasicElements(): JBIterable<BasicElement> =
  filterMap(DbElement::toBasicElement)

/**
 * A DbDataSource maps to the real model root of its delegate, and any other element maps to its
 * delegate. A result that is not a BasicElement becomes null and is dropped by toBasicElements.
 */
private fun DbElement.toBasicElement(): BasicElement? =
  when (this) {
    is DbDataSource -> delegateDataSource.getRealModelRoot()
    else -> getDelegate()
  } as? BasicElement

val DataContext.project get() = getData(CommonDataKeys.PROJECT)

val DataContext.selectedDbElements: JBIterable<DbElement>
  get() {
    if (fromDatabaseTree()) {
      val p = project ?: return JBIterable.empty()
      val modelRegistry = p.service<DbModelRegistry>()
      // Selected nodes without a DbElement wrapper in the registry are skipped.
      return selectedNodes.filterMap { node -> node.getDbWrapperFor(modelRegistry) }
    }
    val psiArray = getData(LangDataKeys.PSI_ELEMENT_ARRAY)
    val psiElements = if (psiArray.isNullOrEmpty()) JBIterable.empty() else JBIterable.of(*psiArray)
    // the selected PSI followed by the elements unwrapped from it
    return psiElements.append(psiElements.filterMap { DbNavigationUtils.unwrapElements(it) }
                                .flatMap(Functions.id())
                                .filterBy<PsiElement>())
      .filterBy<DbElement>()
  }

fun <T : DbElement> DataContext.getSelectedDbElements(clazz: Class<T>): JBIterable<T> = selectedDbElements.filter(clazz)

/**
 * Same expansion as the non-tree branch of selectedDbElements but without narrowing to DbElement,
 * so plain PSI elements stay in the result.
 */
fun getSelectedPsiElements(dataContext: DataContext): JBIterable<PsiElement> {
  val psiElements = dataContext.getData(LangDataKeys.PSI_ELEMENT_ARRAY) ?: emptyArray()
  val elements = JBIterable.of(*psiElements)
  return elements.append(elements.filterMap { DbNavigationUtils.unwrapElements(it) }
                           .flatMap(Functions.id())
                           .filterBy<PsiElement>())
}

/**
 * Tree selections expand groups before wrapping. Outside the tree, the editor-aware fallback is
 * used rather than selectedDbElements.
 */
val DataContext.selectedDbElementsExpandingGroups: JBIterable<DbElement>
  get() = if (fromDatabaseTree()) {
    val p = project ?: return JBIterable.empty()
    val modelRegistry = p.service<DbModelRegistry>()
    selectedNodesExpandingGroups.filterMap { node -> node.getDbWrapperFor(modelRegistry) }
  }
  else {
    selectedDbElementsIfNoSelectionInTheTree
  }

/**
 * Tree selections are lifted to model roots and hosts before wrapping, and query folders resolve
 * through getDbElementForNode.
 */
val DataContext.selectedDbElementsWithParentsForGroups: JBIterable<DbElement>
  get() = if (fromDatabaseTree()) {
    val p = project ?: return JBIterable.empty()
    val modelRegistry = p.service<DbModelRegistry>()
    selectedNodesWithParentsForGroups.filterMap { node -> getDbElementForNode(node, modelRegistry) }
  }
  else {
    selectedDbElementsIfNoSelectionInTheTree
  }

/**
 * A query folder resolves to the data source looked up by its dsn uniqueId instead of a wrapper of
 * its own.
 */
private fun getDbElementForNode(node: BasicNode, modelRegistry: DbModelRegistry): DbElement? = when (node) {
  is DvTreeFilesLayer.QueryFolder -> DbPsiFacade.getInstance(modelRegistry.project).findDataSource(node.dsn.uniqueId)
  else -> node.getDbWrapperFor(modelRegistry)
}

/**
 * Stops at the first source that applies. DB_ELEMENTS is returned whenever the key is present,
 * even if empty. PSI_ELEMENT_ARRAY is used only when it contains at least one DbElement. Last
 * comes the element the editor points at, which needs both a project and a file editor.
 */
val DataContext.selectedDbElementsIfNoSelectionInTheTreeAsList: List<DbElement>
  get() {
    val allElements = getData(DatabaseView.DB_ELEMENTS)
    if (allElements != null) return allElements.asList()

    val selectedPsiElements = getData(LangDataKeys.PSI_ELEMENT_ARRAY)
    if (selectedPsiElements != null) {
      val dbElements = selectedPsiElements.filterIsInstance<DbElement>()
      if (dbElements.isNotEmpty()) return dbElements
    }

    val project = getData(CommonDataKeys.PROJECT)
    val editor = getData(PlatformCoreDataKeys.FILE_EDITOR)
    val dbElement = if (project == null || editor == null) null else selectedDbElementFromEditor
    return if (dbElement != null) listOf(dbElement) else emptyList()
  }

private val DataContext.selectedDbElementsIfNoSelectionInTheTree
  get() = selectedDbElementsIfNoSelectionInTheTreeAsList.asJBIterable()

val DataContext.selectedDbElementFromEditor: DbElement?
  get() {
    // A synthetic action event lets the select-in machinery build its context; if no context can
    // be built, the result is null.
    val event = AnActionEvent.createFromDataContext("unknown", null, this)
    val context = SelectInContextImpl.createContext(event) ?: return null
    return SelectInDatabaseView.askProviders(context)
  }

/**
 * DATABASE_EDITOR_OBJECT wins; DB_EDITOR_OBJECT is converted only when the first key is absent.
 */
val DataContext.editorObject: BasicElement?
  get() = getData(DatabaseDataKeysCore.DATABASE_EDITOR_OBJECT) ?: getData(DatabaseDataKeysCore.DB_EDITOR_OBJECT)?.getBasicElement()

@ApiStatus.Internal
fun findDbDataSources(project: Project, dataSources: JBIterable<RawDataSource>): JBIterable<DbDataSource> {
  // Data sources with no matching DbDataSource are dropped.
  return dataSources.filterMap { dataSource -> findDbDataSource(project, dataSource) }
}

@ApiStatus.Internal
private inline fun findDbDataSource(project: Project, dataSource: RawDataSource): DbDataSource? =
  DbImplUtil.getDbDataSource(project, dataSource as DasDataSource)

/**
 * Reified shorthand for filter(Class), keeping only instances of Y.
 */
inline fun <reified Y> JBIterable<*>.filterBy() : JBIterable<Y> {
  return filter(Y::class.java)
}

/**
 * Adapts a Kotlin lambda to filterMap, which drops null results.
 */
private inline fun <X, Y> JBIterable<X>.filterMap2(crossinline f: (X) -> Y) = filterMap { x -> f(x) }
