package com.intellij.database.explorer.structure

import com.intellij.database.BasicModelRegistry
import com.intellij.database.dataSource.DataSourceSchemaMapping
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.explorer.forest.DvFolder
import com.intellij.database.explorer.forest.DvForestService
import com.intellij.database.explorer.forest.DvNiceFolder
import com.intellij.database.model.DasObject
import com.intellij.database.model.ModelUtil
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.families.Family
import com.intellij.database.model.families.ElementFamily
import com.intellij.database.model.families.HostFamily
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.util.tree.AbstractTree
import com.intellij.database.view.DataSourceNode
import com.intellij.database.view.DatabaseViewOptions
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

/**
 * The explorer's tree of a project. Under the root are the folders and the data sources; under a data source, the namespaces of
 * its model its scope selects (all of them with the option to show all); under a namespace or an object, one group (family) for
 * each kind of its children that are not namespaces; under a group, its objects.
 */
@Service(Service.Level.PROJECT)
class DvTreeStructureService(private val project: Project) : DvTreeStructure {
  private var onStructureChanged: Runnable? = null
  private var onNodesLookChanged: Runnable? = null
  private val parents = java.util.concurrent.ConcurrentHashMap<BasicNode, BasicNode>()

  @get:JvmName("contextOf")
  val context: DvTreeContext by lazy { DvTreeContext(project, DatabaseViewOptions.getInstance(project), BasicModelRegistry.instance()) }

  override fun getContext(): DvTreeContext = context

  fun setOnStructureChanged(r: Runnable) {
    onStructureChanged = r
  }

  fun setOnNodesLookChanged(r: Runnable) {
    onNodesLookChanged = r
  }

  /** The folders changed: the tree is built again. */
  fun onFoldersChanged() = refreshAll()

  fun refreshAll() {
    onStructureChanged?.run()
  }

  /** The options that group the tree's layers changed: it is built again. */
  fun syncLayerStackWithOptions() = refreshAll()

  fun repaintAll() {
    onNodesLookChanged?.run()
  }

  override fun dataSourceChanged(dataSource: RawDataSource) = refreshAll()

  private val forestService get() = project.getService(DvForestService::class.java)

  override fun getRootNode(): BasicNode = forestService.forest.root

  /** The layers chosen for the stack: the one layer always, as the tree is built of it. */
  var selectedLayerDefs: Set<DvTreeLayerDef> = java.util.EnumSet.of(DvTreeLayerDef.LAYOUT)
    private set

  /** Stacks the chosen layers of those there are (the one layer stays in) and builds the tree again. */
  fun setupLayers(defs: Set<DvTreeLayerDef>) {
    selectedLayerDefs = java.util.EnumSet.copyOf(defs.filter { it in allStoreyLayers } + DvTreeLayerDef.LAYOUT)
    refreshAll()
  }

  /** The tree has one layer: this structure. */
  override val activeLayers: Collection<DvTreeLayer> get() = listOf(this)

  override val allStoreyLayers: Map<DvTreeLayerDef, DvTreeLayer> get() = mapOf(DvTreeLayerDef.LAYOUT to this)

  /** The layer that lays the nodes' children out (this structure: namespaces, then a family of each kind). */
  val layoutLayer: DvTreeStructureService get() = this

  /** The tree of the nodes that have been shown, with their parents. */
  val abstractTree: AbstractTree<BasicNode> = object : AbstractTree<BasicNode>() {
    override val root: BasicNode get() = getRootNode()
    override fun parentOf(node: BasicNode): BasicNode? = this@DvTreeStructureService.parentOf(node)
    override fun childrenOf(node: BasicNode): List<BasicNode> = this@DvTreeStructureService.childrenOf(node).toList()
  }

  override fun childrenOf(node: BasicNode): Sequence<BasicNode> {
    val children: List<BasicNode> = when (node) {
      is DvFolder -> {
        if (node.parent == null) forestService.sync()
        node.innerFolders + node.getInnerBushRefList().mapNotNull { it.bush as? BasicNode }
      }
      is DataSourceNode -> namespacesOf(node)
      is Family<*> -> node.jbi().toList().sortedWith(ModelUtil.DISPLAY_ORDER_COMPARATOR)
      is DvErsatzFamilyNode -> node.host.getDasChildren(node.childrenKind).filter(BasicElement::class.java).toList()
      is BasicElement -> groupsOf(node)
      else -> emptyList()
    }
    children.forEach { parents[it] = node }
    return children.asSequence()
  }

  private fun namespacesOf(dsn: DataSourceNode): List<BasicNode> {
    val root = dsn.modelRoot ?: return emptyList()
    val all = root.children.toList()
    val scope = (dsn.dataSource as? LocalDataSource)?.introspectionScope
    val shown = if (context.vo.showAllNamespaces || scope == null || scope.isEmpty()) all
    else all.filter { e -> e !is BasicNamespace || DataSourceSchemaMapping.isIntrospected(scope, e) || e.children.any { it is BasicNamespace && DataSourceSchemaMapping.isIntrospected(scope, it) } }
    return shown.sortedWith(DasObject.NATURAL_COMPARATOR)
  }

  /** The children of an element: namespaces as they are, the others in one family for each kind. */
  private fun groupsOf(element: BasicElement): List<BasicNode> {
    val children = element.children.toList()
    val namespaces = children.filter { it is BasicNamespace }
    val scope = BasicModelRegistry.instance().getDataSource(element).let { (it as? LocalDataSource)?.introspectionScope }
    val shownNamespaces = if (context.vo.showAllNamespaces || scope == null || scope.isEmpty()) namespaces
    else namespaces.filter { DataSourceSchemaMapping.isIntrospected(scope, it) }
    val hidden = context.vo.hiddenKinds
    val families = children.filter { it !is BasicNamespace && it.kind.code() !in hidden }
      .map { it.metaObject }.distinct()
      .map { meta -> ElementFamily(element, meta) }
    return shownNamespaces.sortedWith(DasObject.NATURAL_COMPARATOR) + families
  }

  override fun parentOf(node: BasicNode): BasicNode? = when (node) {
    is DvNiceFolder -> node.parent
    is DvFolder -> null
    is DataSourceNode -> forestService.forest.getBushRef(node)?.parent ?: getRootNode()
    else -> parents[node] ?: (node as? HostFamily<*>)?.host ?: (node as? DvHostNode)?.host
  }

  override fun isAlwaysLeaf(node: BasicNode): Boolean =
    node is BasicElement && node.children.isEmpty || node is DvTreeLayoutLayer.EmptyScopeLeaf || node is DvTreeFilesLayer.QueryFile

  override fun getPath(node: BasicNode): Array<Any> = generateSequence(node) { parentOf(it) }.toList().asReversed().toTypedArray()

  override fun decorationOf(node: BasicNode): DbTreeNodeDecoration? = null

  override fun presentableNameOf(node: BasicNode): String = node.displayName
}
