/*
 * Builds a paired tree that matches the elements of an origin side against a target side, gives
 * each pair a diff status, and serves that tree to Swing tree models and to alter-script
 * generation. Construction builds both root elements from the request, prepares the origin's
 * alternate model and pulls dependencies, then walks the whole tree to compute deltas and
 * statuses, and finally counts the mappings. Children are created lazily by matching origin and
 * target children on kind, name and identity. Toggling inclusion on a mapping node updates
 * counters on every ancestor, and computeCorrespondence gathers the included deltas that
 * createTask turns into a script.
 */
package com.intellij.database.model.migration

import com.intellij.database.explorer.structure.DvDisplayNodesComparator
import com.intellij.database.model.BaseModel
import com.intellij.database.model.ElementAlteration
import com.intellij.database.model.ElementCreation
import com.intellij.database.model.ElementDelta
import com.intellij.database.model.ElementRemotion
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicExtension
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.diff.DbDiffElement
import com.intellij.database.model.families.Family
import com.intellij.database.model.properties.CompositeText
import com.intellij.database.script.generator.ScriptCategory
import com.intellij.database.script.generator.ScriptGenerator
import com.intellij.database.script.generator.ScriptGenerators
import com.intellij.database.script.generator.ScriptingAlterTask
import com.intellij.database.script.generator.ScriptingAlterTaskBuilder
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.database.script.generator.ScriptingSingleModelTaskBuilder
import com.intellij.database.util.Case
import com.intellij.database.util.DasUtil
import com.intellij.database.util.ObjectPaths
import com.intellij.diff.DiffContentFactory
import com.intellij.diff.chains.DiffRequestProducerException
import com.intellij.diff.contents.DiffContent
import com.intellij.diff.util.DiffUserDataKeys
import com.intellij.lang.Language
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiFileFactory
import com.intellij.sql.SqlFileType
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.containers.JBTreeTraverser
import com.intellij.ui.tree.AbstractTreeModel
import java.io.IOException
import javax.swing.tree.TreePath
import org.jetbrains.annotations.TestOnly

/**
 * The private constructor takes ready root elements; the public one derives them from the request.
 */
open class DbMigrationTreeModel private constructor(origin: DbMigrationElement?,
                                                    target: DbMigrationElement?,
                                                    val request: DbMigrationRequest,
                                                    showIdentical: Boolean) {

  @JvmOverloads
  constructor(request: DbMigrationRequest, showIdentical: Boolean = false) : this(
    initializeRootElement(request, Side.ORIGIN),
    initializeRootElement(request, Side.TARGET),
    request,
    showIdentical)

  /**
   * The root has no parent, so every upward walk over parents stops here.
   */
  val rootNode = Node(null, origin, target)

  /**
   * The setter of showIdentical reads both lazy models, so setting it creates them if they do not
   * exist yet.
   */
  val originTreeModel by lazy { getTreeModel(Side.ORIGIN) }
  val targetTreeModel by lazy { getTreeModel(Side.TARGET) }

  /**
   * Holds one item per non-root element node that passes filterNode and whose status is not SAME,
   * in depth-first order; it is rebuilt only by recomputeDividerMappingAndCounters.
   */
  var dividerMapping: List<MappingItem>

  /**
   * Each read returns a new model with no side, so filterBySide keeps deleted nodes; the
   * showIdentical setter does not notify these models.
   */
  val unifiedTreeModel: AbstractTreeModel
    get() = PresentableTreeModel(null)

  var showIdentical: Boolean = showIdentical
    set(value) {
      field = value
      originTreeModel.treeStructureChanged()
      targetTreeModel.treeStructureChanged()
    }

  /**
   * Resolved again on every access from the origin element's model, and throws if that model is
   * null.
   */
  private val scriptGenerator: ScriptGenerator get() = ScriptGenerators.byModel(request.getElement(Side.ORIGIN).model!!)

  /**
   * Preparation and dependency pulling run before the statuses are computed, and counting runs
   * last because it reads each node's status.
   */
  init {
    val altModel = rootNode.origin?.altElement?.model
    if (altModel != null) {
      BaseModel.modifyFast(altModel) {
        // Source code is prepared unless the options say to ignore it.
        val index = prepare(!request.options.ignoreSourceCode)
        rootNode.pullDeps(index)
      }
    }
    else {
      // The error is only logged; statuses and counters are still computed.
      thisLogger().error("Root alt model not initialized")
    }

    initialize(scriptGenerator)

    dividerMapping = computeDividerMappingAndCounters()
  }

  /**
   * Walking the tree here forces the lazy children of every node; the LinkedHashMap keeps entries
   * in the order the walk adds them.
   */
  fun prepare(withSources: Boolean): Map<BasicElement, BasicModElement> {
    val index = LinkedHashMap<BasicElement, BasicModElement>()
    rootNode.prepare(index, withSources)
    return index
  }

  private fun getTreeModel(side: Side): PresentableTreeModel {
    return PresentableTreeModel(side)
  }


  /**
   * With IGNORE_CASE_CHANGES the match keys are lowered, so "Users" and "users" pair into one
   * node; otherwise Case.MIXED is applied.
   */
  private fun identifierCasing(): Case {
    return if (request.options.scriptingOptions[ScriptingOptionStatic.IGNORE_CASE_CHANGES]) Case.LOWER else Case.MIXED
  }

  private fun shouldShowExtensionMembers(): Boolean {
    return !request.options.scriptingOptions[ScriptingOptionStatic.IGNORE_EXTENSION_MEMBERS]
  }

  /**
   * A node passes when it has no delta or both of its delta's elements pass, and when extension
   * members are shown or the node involves no extension object.
   */
  @JvmOverloads
  fun filterNode(node: Node, showExtensions: Boolean = shouldShowExtensionMembers()): Boolean {
    return (node.elementDelta == null || filterElementDelta(node.elementDelta!!)) && (showExtensions || !node.hasExtensionObject)
  }

  private fun filterElementDelta(delta: ElementDelta<*>): Boolean {
    val source = delta.sourceElement
    val target = delta.targetElement
    if (source != null && !filterBasicElement(source)) return false
    if (target != null && !filterBasicElement(target)) return false
    return true
  }

  private fun filterBasicElement(element: BasicElement) = filterImplicitObjects(element) && customFilter(element)

  private fun filterImplicitObjects(base: BasicElement): Boolean {
    // Implicit objects are dropped only while ignoreImplicitObjects is set.
    return !request.options.ignoreImplicitObjects || !DbDiffElement.isImplicitObject(base)
  }

  private fun hasExtensionObject(node: Node) = isExtensionObject(node.origin?.base as? BasicElement) || isExtensionObject(node.target?.base as? BasicElement)

  /**
   * Looks at every extension of the element's database and reports a match if any of its member
   * references matches the element; an element without a database yields false.
   */
  private fun isExtensionObject(element: BasicElement?): Boolean {
    if (element == null) {
      return false
    }

    val extensions = element.database?.familyOf(ObjectKind.EXTENSION)
    extensions?.forEach {
      if (it is BasicExtension) {
        for (info in it.memberRefInfos) {
          if (info.matches(element)) {
            return true
          }
        }
      }
    }
    return false
  }

  /**
   * Open hook; without a request filter every element is accepted.
   */
  protected open fun customFilter(element: BasicElement): Boolean {
    return request.elementFilter?.filter(element) ?: true
  }

  /**
   * Positions count only children that pass filter, so getChild, getChildCount and getIndexOfChild
   * agree; for children [A passes, B fails, C passes], index 1 is C.
   */
  inner class PresentableTreeModel(private val side: Side?) : AbstractTreeModel() {
    override fun getRoot(): Node {
      return rootNode
    }

    /**
     * Returns null when index is past the last passing child.
     */
    override fun getChild(parent: Any?, index: Int): Any? {
      val showExtensions = shouldShowExtensionMembers()
      var current = -1
      for (n in (parent as Node).children) {
        if (filter(n, showExtensions) && ++current == index) {
          return n
        }
      }
      return null
    }

    /**
     * filter calls isLeaf through filterEmptyFamilies, which calls back here, so the count walks
     * down to the leaves of each child.
     */
    override fun getChildCount(parent: Any?): Int {
      val showExtensions = shouldShowExtensionMembers()
      return (parent as Node).children.filter { filter(it, showExtensions) }.size
    }

    override fun isLeaf(node: Any?): Boolean {
      return getChildCount(node) == 0
    }

    override fun getIndexOfChild(parent: Any?, child: Any?): Int {
      val showExtensions = shouldShowExtensionMembers()
      return (parent as Node).children.filter { filter(it, showExtensions) }.indexOf(child)
    }

    fun filter(it: Node, showExtensions: Boolean): Boolean {
      // Nodes whose status could not be set are never shown.
      return it.status != null &&
          filterBySide(it) &&
          filterIdentical(it) &&
          filterNode(it, showExtensions) &&
          filterEmptyFamilies(it)
    }

    /**
     * Only the origin model hides deleted nodes; the target model and a model without a side show
     * them.
     */
    private fun filterBySide(node: Node) = side != Side.ORIGIN || node.status != DiffStatus.DELETED

    /**
     * Hidden only while showIdentical is off.
     */
    private fun filterIdentical(node: Node) = showIdentical || !node.identical

    /**
     * A non-element node such as a family is hidden when none of its children would be shown.
     */
    private fun filterEmptyFamilies(node: Node) = node.isBasicElementNode || !isLeaf(node)

    @TestOnly
    fun getChildren(node: Node): List<Node> {
      val children = ArrayList<Node>()
      val showExtensions = shouldShowExtensionMembers()
      for (n in node.children) {
        if (filter(n, showExtensions)) {
          children.add(n)
        }
      }
      return children
    }

    fun treeStructureChanged() {
      // Passing a null path reports that the whole tree changed.
      treeStructureChanged(null, null, null)
    }
  }

  /**
   * Inclusion flag of one mapping; a new state starts included.
   */
  class MappingState(var included: Boolean = true)

  /**
   * Status of a mapping node and its path from the root, as used for dividerMapping.
   */
  class MappingItem(val status: DiffStatus, val path: TreePath)

  private fun initialize(generator: ScriptGenerator) {
    /**
     * Pre-order traversal, which forces the lazy children of the whole tree.
     */
    for (node in JBTreeTraverser.from<Node> { it.children }.withRoot(rootNode).traverse()) {
      node.initDeltaAndDiffStatus(generator)
      node.initExtensionFlag()
    }
  }

  fun computeCorrespondence(): List<ElementDelta<*>> {
    val result = mutableListOf<ElementDelta<*>>()
    // A node that fails filterNode is pruned with its whole subtree.
    fun collect(node: Node) {
      if (!filterNode(node)) {
        return
      }
      // Element nodes add their delta unless they are an excluded mapping; SAME nodes add their
      // delta too.
      if (node.isBasicElementNode && (!node.containsMapping || node.included)) {
        node.elementDelta?.let(result::add)
      }
      // An excluded added or deleted node skips its subtree, while an excluded modified node still
      // descends so its included children are collected.
      if (node.containsMapping && !node.included &&
          (node.status == DiffStatus.ADDED || node.status == DiffStatus.DELETED)) {
        return
      }
      node.children.forEach(::collect)
    }

    collect(rootNode)

    return result
  }

  /**
   * The script of the included changes: it makes the target's elements (as they are) like their alternate copies of the origin's
   * (as they are to be), in the target's search path.
   */
  fun createTask(): ScriptingAlterTask {
    // The script turns the target model into the origin's alternate model; the cast and the
    // non-null assertion fail if the alternate element is missing or not a BasicModel.
    val builder = ScriptingAlterTaskBuilder(request.getElement(Side.TARGET).model, request.getAltElement(Side.ORIGIN)!!.model as BasicModel)
    builder.correspondence.addAll(computeCorrespondence())
    builder.setOptions(request.options.scriptingOptions)
    builder.setCurrentNamespace(request.targetNamespace)
    return builder.build()
  }

  /**
   * Counters are zeroed first because added and deleted element nodes keep their old
   * childrenMappingCount when counted; a recount also gives each mapping a fresh state, so every
   * mapping becomes included again.
   */
  fun recomputeDividerMappingAndCounters() {
    setCountersToZero()
    dividerMapping = computeDividerMappingAndCounters()
  }

  private fun setCountersToZero() {
    for (node in JBTreeTraverser.from<Node> { it.children }.withRoot(rootNode).traverse()) {
      node.includedChildrenMappingCount = 0
      node.childrenMappingCount = 0
    }
  }

  private fun computeDividerMappingAndCounters(): List<MappingItem> {
    val result = ArrayList<MappingItem>()
    // Returns the number of mappings in the node's subtree, the node included; for a MODIFIED
    // table whose columns family holds one ADDED and one MODIFIED column, the family gets 2 and
    // the table 2 + 1 = 3.
    fun countMappings(node: Node, path: TreePath): Int {
      if (node.status == null) return 0
      if (!filterNode(node)) return 0

      // An added or deleted element counts as one mapping; its children are not counted.
      val addedOrDeletedMapping = node.isBasicElementNode &&
          (node.status == DiffStatus.ADDED || node.status == DiffStatus.DELETED)
      if (!addedOrDeletedMapping) {
        node.childrenMappingCount = node.children.asSequence()
            .map { countMappings(it, path.pathByAddingChild(it)) }
            .sum()
        node.includedChildrenMappingCount = node.childrenMappingCount
      }

      var count = node.childrenMappingCount
      // The root never becomes a mapping, even when it is an element node.
      if (node !== rootNode && node.isBasicElementNode &&
          node.status != DiffStatus.SAME) {
        node.mappingState = MappingState()
        count++
        result.add(MappingItem(node.status!!, path))
      }

      return count
    }
    countMappings(rootNode, TreePath(rootNode))
    return result
  }

  /**
   * Pairs one origin element with one target element; either side is null when the element exists
   * only on the other side.
   */
  inner class Node(val parent: Node?, val origin: DbMigrationElement?, val target: DbMigrationElement?) {
    /**
     * Computed on first access through the open computeChildren.
     */
    val children: List<Node> by lazy { computeChildren(this) }

    var status: DiffStatus? = null
    var elementDelta: ElementDelta<out BasicElement>? = null
    var mappingState: MappingState? = null
    var childrenMappingCount = 0
    var includedChildrenMappingCount = 0
    var hasExtensionObject = false

    fun get(side: Side): DbMigrationElement? = when (side) {
      Side.ORIGIN -> origin
      Side.TARGET -> target
    }

    /**
     * True when either side wraps a BasicElement; otherwise the node is a grouping node such as a
     * family.
     */
    val isBasicElementNode get() = origin?.base is BasicElement || target?.base is BasicElement

    /**
     * The delta goes from the target's element to the origin's alternate element; an alteration is
     * SAME when the generator finds both equal under the scripting options, and otherwise
     * MODIFIED.
     */
    fun initDeltaAndDiffStatus(generator: ScriptGenerator) {
      if (isBasicElementNode) {
        val s = target?.base as? BasicElement
        val t = origin?.altElement
        // Leaves the status null, so the node is filtered out of every tree model.
        if (s == null && t == null) {
          logger<DbMigrationTreeModel>().warn("Both source and target are null for $this")
          return
        }
        elementDelta = ElementDelta.create(s, t)
        status = when (elementDelta!!) {
          is ElementAlteration<*> -> if (generator.isEqual(s!!, t!!, request.options.scriptingOptions)) DiffStatus.SAME else DiffStatus.MODIFIED
          is ElementCreation<*> -> DiffStatus.ADDED
          is ElementRemotion<*> -> DiffStatus.DELETED
        }
      }
      else {
        // For grouping nodes the status follows only which sides are present.
        status = when {
          origin != null && target != null -> DiffStatus.SAME
          origin != null -> DiffStatus.ADDED
          target != null -> DiffStatus.DELETED
          else -> {
            logger<DbMigrationTreeModel>().error("A node with null origin and target, parent=$parent")
            null
          }
        }
      }
    }

    val containsMapping get() = mappingState != null

    /**
     * Reading or writing throws if the node is not a mapping; a write that changes the flag moves
     * the included counts of all ancestors.
     */
    var included: Boolean
      get() = mappingState!!.included
      set(value) {
        if (mappingState!!.included != value) {
          mappingState!!.included = value
          updateMappingCountUpward(value)
        }
      }

    /**
     * Returns this node itself when it is a mapping, otherwise the nearest ancestor that is one.
     */
    fun enclosingMappingNode(): Node? {
      var current: Node? = this
      while (current != null) {
        if (current.containsMapping) {
          return current
        }
        current = current.parent
      }
      return null
    }

    fun enclosingMapping() = enclosingMappingNode()?.mappingState

    /**
     * Changes every ancestor up to the root, but not this node's own counter.
     */
    private fun updateMappingCountUpward(increase: Boolean) {
      var current = this.parent
      while (current != null) {
        current.includedChildrenMappingCount = current.includedChildrenMappingCount + if (increase) 1 else -1
        current = current.parent
      }
    }

    val identical: Boolean
      get() = status == DiffStatus.SAME && childrenMappingCount == 0

    /**
     * Uses the index filled by prepare, so prepare must run first.
     */
    fun pullDeps(index: Map<BasicElement, BasicModElement>) {
      origin?.pullDeps(index)
      children.forEach { it.pullDeps(index) }
    }

    fun prepare(index: MutableMap<BasicElement, BasicModElement>, withSources: Boolean) {
      origin?.prepare(index, target, withSources)
      children.forEach {
        it.prepare(index, withSources)
      }
    }

    /**
     * A missing side yields empty diff content; an element side is shown as the creation script of
     * its element, with model and language taken from that side's root.
     */
    fun getContent(project: Project, side: Side): DiffContent {
      val root = request.getRoot(side).root
      val migrationElement = when (side) {
        Side.ORIGIN -> origin
        Side.TARGET -> target
      }
      if (migrationElement == null) {
        return DiffContentFactory.getInstance().createEmpty()
      }
      else if (isBasicElementNode) {
        val element = migrationElement.base as BasicElement
        val model = root.model
        val script = getCreationScript(project, model, element)
        val language = root.language
        val document = createDocument(project, language, script)
        val content = DiffContentFactory.getInstance().create(project, document)
        content.putUserData(DiffUserDataKeys.LANGUAGE, root.language)
        return content
      }
      else {
        // Grouping nodes with an element on this side have no content to show.
        throw AssertionError()
      }
    }

    /**
     * Produces a complete CREATE script for this one element, with the current namespace set to
     * its enclosing namespace.
     */
    private fun getCreationScript(project: Project, model: BasicModel, element: BasicElement): CompositeText {
      val builder = ScriptingSingleModelTaskBuilder(model, ScriptCategory.CREATE_COMPLETE)
      builder.elements.add(element)
      builder.setOptions(request.options.scriptingOptions)
      builder.currentNamespace = DasUtil.getParentOfClass(element, BasicNamespace::class.java, false)
      return ScriptGenerators.makeScript(project, builder.build()).script
    }

    /**
     * Runs in a read action; the text gets normalized line separators, a light file is made
     * read-only, and an IOException is rethrown as DiffRequestProducerException.
     */
    private fun createDocument(project: Project, language: Language, script: CompositeText): Document {
      return ReadAction.compute<Document, RuntimeException> {
        try {
          val psiFileFactory = PsiFileFactory.getInstance(project)
          val psiFile = psiFileFactory.createFileFromText("a." + SqlFileType.INSTANCE.defaultExtension, language, StringUtil.convertLineSeparators(script.text.toString()), false, true)
          val virtualFile = psiFile.viewProvider.virtualFile
          if (virtualFile is LightVirtualFile) {
            virtualFile.isWritable = false
          }
          FileDocumentManager.getInstance().getDocument(virtualFile)!!
        }
        catch (e: IOException) {
          throw DiffRequestProducerException(e)
        }
      }
    }

    fun initExtensionFlag() {
      // Stored once during initialization so filterNode need not search extensions on every call.
      hasExtensionObject = this@DbMigrationTreeModel.hasExtensionObject(this)
    }

    override fun toString(): String {
      return "Node(origin=$origin, target=$target)"
    }
  }

  /**
   * At the root of a leaf comparison the single origin and target children are paired directly,
   * without matching keys; any other count there gives no children.
   */
  protected open fun computeChildren(node: Node): List<Node> {
    val originChildren = node.origin?.getChildren() ?: emptyList()
    val targetChildren = node.target?.getChildren() ?: emptyList()

    if (originChildren.isEmpty() && targetChildren.isEmpty()) {
      return emptyList()
    }

    return if (node === rootNode && request.isComparingLeaves) {
      if (originChildren.size == 1 && targetChildren.size == 1) {
        listOf(Node(node, originChildren.first(), targetChildren.first()))
      }
      else {
        logger<DbMigrationTreeModel>().warn("Wrong manipulation with real root elements?")
        emptyList()
      }
    }
    else {
      val children = matchChildren(node, originChildren, targetChildren) {
        val base = it.base
        when {
          base is BasicElement -> {
            val casing = identifierCasing()
            // Element keys are kind, cased natural name and cased identity, so both name and path
            // must agree for a pair.
            val identity = casing.apply(ObjectPaths.getIdentity(base, true, false))
            val name = casing.apply(base.naturalName)
            Triple(base.kind, name, identity)
          }
          // Families are keyed by kind only, so the families of one kind on both sides pair up.
          base is Family<*> -> Triple(base.metaObject.kind, null, null)
          else -> {
            thisLogger().error("Extra nodes must be skipped: $base")
            null
          }
        }
      }
      // children of an element node are families
      val areChildrenFamilies = node.isBasicElementNode
      if (areChildrenFamilies) {
        // Only families, the children of element nodes, are sorted; other lists keep their
        // matching order.
        sortChildren(children)
      }
      children
    }
  }

  private fun sortChildren(children: MutableList<Node>) {
    // Sorts by the target's base, falling back to the origin's when the target is missing.
    children.sortWith(compareBy(DvDisplayNodesComparator) { child: Node -> child.target?.base ?: child.origin?.base })
  }

  private fun <Key : Any> matchChildren(parent: Node,
                                        originChildren: List<DbMigrationElement>,
                                        targetChildren: List<DbMigrationElement>,
                                        keyExtractor: (DbMigrationElement) -> Key?): MutableList<Node> {
    // When two origin children share a key, the later one overwrites the earlier, which then gets
    // no node.
    val originChildrenByKey = originChildren.fold(LinkedHashMap<Key, DbMigrationElement>()) { map, element ->
      map[keyExtractor(element) ?: return@fold map] = element
      map
    }

    val children = ArrayList<Node>()
    // Target order comes first; removing the key means a second target with the same key gets a
    // null origin, so for origins [a, b] and targets [b, c] the nodes are (b, b), (null, c), (a,
    // null).
    for (targetElement in targetChildren) {
      val key = keyExtractor(targetElement) ?: continue
      children.add(Node(parent, originChildrenByKey.remove(key), targetElement))
    }

    // origin elements left without a matching target element
    for (originElement in originChildrenByKey.values) {
      children.add(Node(parent, originElement, null))
    }
    return children
  }

  enum class Side {
    ORIGIN, TARGET;

    /**
     * Maps each side to the other one.
     */
    val opposite get() = when (this) {
      ORIGIN -> TARGET
      TARGET -> ORIGIN
    }
  }

  /**
   * Only the origin root carries an alternate element; the target root gets null.
   */
  companion object {
    /** The top of a side's tree: the side's root element, with its alternate element on the origin side. */
    private fun initializeRootElement(request: DbMigrationRequest, side: Side): DbMigrationElement =
      DbMigrationElement(request, side, null, request.getElement(side), if (side == Side.ORIGIN) request.getAltElement(side) else null)
  }
}
