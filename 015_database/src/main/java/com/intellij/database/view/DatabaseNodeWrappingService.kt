/*
 * Maps database model nodes shown in the database tree to PSI elements and back, one instance per
 * project. wrap picks a result by node kind. Model elements, roots and data source nodes resolve
 * to the registry's PSI counterparts. Host families, folders and extra nodes get lightweight
 * FakePsiElement wrappers, reused through a weak cache. unwrap reverses this, either by walking a
 * DbElement's delegate chain or by reading a wrapper's node. Wrappers answer parent, children and
 * navigation by asking the tree structure service, then selecting nodes in DatabaseView or opening
 * a host's data.
 */
package com.intellij.database.view

import com.intellij.database.BasicModelRegistry
import com.intellij.database.DbModelRegistry
import com.intellij.database.explorer.forest.DvFolder
import com.intellij.database.explorer.forest.DvForestRootFolder
import com.intellij.database.explorer.structure.DvExtraNode
import com.intellij.database.explorer.structure.DvFamilyDivision
import com.intellij.database.explorer.structure.DvFun
import com.intellij.database.explorer.structure.DvTreeNodeRank
import com.intellij.database.explorer.structure.DvTreeStructure
import com.intellij.database.explorer.structure.DvTreeStructureService
import com.intellij.database.explorer.structure.DvUnnestFamily
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.basic.BasicRoot
import com.intellij.database.model.families.HostFamily
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement
import com.intellij.icons.AllIcons
import com.intellij.navigation.NavigationItem
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.FakePsiElement

import icons.DatabaseIcons

import java.lang.ref.WeakReference
import java.util.WeakHashMap

import javax.swing.Icon

@Service(Service.Level.PROJECT)
class DatabaseNodeWrappingService(val project: Project) {
  companion object {
    private val modelRegistry by lazy { BasicModelRegistry.instance() }
    private val logger = Logger.getInstance(DatabaseNodeWrappingService::class.java)

    @JvmStatic
    private fun DbElement.unwrap(): BasicNode? {
      when (this) {
        is DbDataSource -> return modelRegistry.getDataSourceNodeIfExists(delegateDataSource)
        else -> {
          // follow the delegate chain until a model node is reached
          var d: Any? = delegate
          while (d != null) {
            if (d is BasicNode) return d
            d = (d as? DbElement)?.delegate
          }
        }
      }
      return null
    }
  }

  /**
   * Both project services are looked up on first use, not when the service is constructed.
   */
  private val treeStructure: DvTreeStructure by lazy { project.service<DvTreeStructureService>() }

  private val dbModelRegistry: DbModelRegistry by lazy { project.service<DbModelRegistry>() }
  /**
   * Weak keys let a wrapper be dropped once its node is no longer referenced elsewhere, so the
   * cache does not keep whole model trees alive; values are held weakly too, and the same node
   * returns the same wrapper while that wrapper is still referenced.
   */
  private val wrappersCache = WeakHashMap<BasicNode, WeakReference<NodeWrapper>>(1024)

  /**
   * Branches are tried in order, so a node matching several kinds takes the first one. Unlisted
   * kinds give null. The three wrapper kinds return the same wrapper object for the same node
   * while it is still referenced.
   */
  fun wrap(node: BasicNode): PsiElement? {
    return when (node) {
      is BasicElement -> {
        // BasicRoot is tested before the general element case, so a root maps to its data source
        // rather than to an element.
        if (node is BasicRoot) wrapRoot(node) else wrapElement(node)
      }

      is HostFamily<*> -> obtainCachedWrapper(node)

      is DvFolder -> obtainCachedWrapper(node)

      is DataSourceNode -> dbModelRegistry.findDbDataSource(node)

      is DvExtraNode -> obtainCachedWrapper(node)

      else -> null
    }
  }

  private fun wrapElement(element: BasicElement): PsiElement? {
    val w =  dbModelRegistry.findDbElement(element)
    return w
  }

  private fun wrapRoot(root: BasicRoot): PsiElement? {
    return dbModelRegistry.findDbDataSource(root)
  }

  /**
   * A BasicModel is turned into its data source node. Anything that is not a node, model or PSI
   * element gives null.
   */
  fun unwrap(o: Any?): BasicNode? {
    return when {
      o == null -> null

      o is BasicNode -> o
      o is BasicModel -> modelRegistry.getDataSourceNode(o)

      // The smart cast to PsiElement selects the overload below, so this is not a recursive call
      // on Any?.
      o is PsiElement -> unwrap(o)

      else -> null
    }
  }

  fun unwrap(w: PsiElement): BasicNode? {
    return if (w is DbElement) w.unwrap()
    else if (w is NodeWrapper) w.node
    else null
  }

  /**
   * A cache hit needs the entry to exist and its weak referent to be uncleared. Otherwise a new
   * wrapper is built and replaces the stale entry. Only wrap calls this, and only for the three
   * kinds handled here, so the throw is not reached from wrap.
   */
  private fun obtainCachedWrapper(node: BasicNode): NodeWrapper {
    val w = wrappersCache[node]?.get()
    if (w != null) return w
    val wrapper = when (node) {
      is HostFamily<*> -> FamilyWrapper(node)
      is DvFolder -> DsFolderWrapper(node)
      is DvExtraNode -> ExtraNodeWrapper(node)
      else -> throw IllegalArgumentException("Unknown how to wrap an instance of ${node.javaClass.simpleName}")
    }
    wrappersCache[node] = WeakReference(wrapper)
    return wrapper
  }

  private fun selectNode(node: BasicNode, requestFocus: Boolean) {
    DatabaseView.select(project, listOf(node), requestFocus)
  }

  private fun deselectNodes() {
    DatabaseView.select(project, emptyList<BasicNode>(), false)
  }

  /**
   * Parents and children are found through the tree structure and passed back through wrap, so
   * cached kinds reuse their wrappers. By default, navigating selects the node in the database
   * view.
   */
  inner abstract class NodeWrapper: FakePsiElement(), NavigationItem {

    abstract val node: BasicNode

    override fun getProject() = this@DatabaseNodeWrappingService.project

    override fun getManager(): PsiManager = PsiManager.getInstance(project)

    override fun canNavigate() = true

    override fun canNavigateToSource() = true

    override fun navigate(requestFocus: Boolean) {
      selectNode(node, requestFocus = requestFocus)
    }

    override fun getParent(): PsiElement? {
      // Null when the tree reports no parent, or when the parent's kind cannot be wrapped.
      val parentNode = treeStructure.parentOf(node) ?: return null
      val parentWrapper = wrap(parentNode) ?: return null
      return parentWrapper
    }

    fun iterateChildren(): Sequence<PsiElement> {
      // Children that wrap to null are dropped, and wrapping happens only as the sequence is
      // consumed.
      return treeStructure.childrenOf(node).mapNotNull { wrap(it) }
    }

    override fun isValid(): Boolean {
      return true
    }

    override fun getContainingFile() = null

    override fun toString(): String {
      return treeStructure.presentableNameOf(node)
    }
  }

  inner class FamilyWrapper(val family: HostFamily<*>): NodeWrapper() {
    override val node: BasicNode
      get() = family

    override fun getName(): String = DvFun.getFamilyPresentableName(family)

    override fun getIcon(open: Boolean): Icon = DatabaseIcons.ObjectGroup

    override fun toString(): String = DvFun.getFamilyPresentableName(family)

    /**
     * Opens the host's data for the family's children kind. If the host has no PSI element, it
     * falls back to selecting the family node.
     */
    override fun navigate(requestFocus: Boolean) {
      val dbHost = dbModelRegistry.findDbElement(family.host)
      if (dbHost == null) {
        super.navigate(requestFocus)
        return
      }
      DbNavigationUtils.navigateToData(dbHost, family.childrenKind, requestFocus)
    }
  }

  inner class DsFolderWrapper(val folder: DvFolder): NodeWrapper() {
    /**
     * Computed once per wrapper. The forest root has no parent, cannot navigate, and clears the
     * selection when navigated.
     */
    private val isRoot = folder is DvForestRootFolder
    override val node: BasicNode
      get() = folder

    override fun getParent(): PsiElement? {
      if (isRoot) return null
      return super.getParent()
    }

    override fun getName(): String = folder.getDisplayName()

    override fun getIcon(open: Boolean): Icon = AllIcons.Nodes.Folder
    /**
     * isValid here uses the override below, which turns false once the project is disposed.
     */
    override fun canNavigate(): Boolean = isValid && !isRoot

    override fun navigate(requestFocus: Boolean) {
      if (isRoot) deselectNodes()
      else super.navigate(requestFocus)
    }

    override fun isValid(): Boolean = !project.isDisposed
  }

  inner class ExtraNodeWrapper(override val node: DvExtraNode): NodeWrapper() {
    override fun getName(): String = node.getDisplayName()

    override fun getIcon(open: Boolean): Icon? = DvTreeIcons.TREE_NODE_ITEMS[node.iconItem]

    /**
     * Only top-level family nodes can navigate; navigate does nothing for any other rank.
     */
    override fun canNavigate(): Boolean {
      val treeNodeRank = node.treeNodeRank
      return treeNodeRank == DvTreeNodeRank.TL_FAMILY
    }

    override fun navigate(requestFocus: Boolean) {
      val treeNodeRank = node.treeNodeRank
      // Host and unnest families open their host's data for their children kind. A division uses
      // the fake kind from its family id. Any other type is only logged.
      if (treeNodeRank == DvTreeNodeRank.TL_FAMILY) {
        if (node is HostFamily<*>) {
          navigateToData(node.host, node.childrenKind, requestFocus)
        }
        else if (node is DvUnnestFamily) {
          navigateToData(node.host, node.childrenKind, requestFocus)
        }
        else if (node is DvFamilyDivision) {
          navigateToFakeData(node, requestFocus)
        }
        else logger.warn("Unknown how to perform 'navigate to data' for node $node (class ${node.javaClass.simpleName})")
      }
    }
  }


  private fun navigateToData(host: BasicElement, childrenKind: ObjectKind, requestFocus: Boolean) {
    // Returns silently when the host wraps to null or to something that is not a DbElement.
    val hostWrap = wrap(host) as? DbElement ?: return

    DbNavigationUtils.navigateToData(hostWrap, childrenKind, requestFocus)
  }

  /**
   * Takes the same path as navigateToData, but the requested kind comes from the division's family
   * id rather than from a children kind.
   */
  private fun navigateToFakeData(division: DvFamilyDivision, requestFocus: Boolean) {
    val host = division.host
    val hostWrap = wrap(host) as? DbElement ?: return
    val fakeFamilyId = division.familyId
    val requestingKind = fakeFamilyId.fakeKind
    DbNavigationUtils.navigateToData(hostWrap, requestingKind, requestFocus)
  }
}
