/*
 * Shows the database explorer as a Swing tree: a custom cell renderer draws the nodes, rows and
 * selections take colors assigned to data sources or objects, and a header at the top shows the
 * data source or group that has scrolled past the top edge. One CellRenderer instance serves both
 * as the cell renderer and as the mouse listener. Mouse moves find clickable text fragments,
 * record the hovered path, switch the cursor and repaint the affected rows, and that hovered path
 * then feeds the presentation built during painting. paintComponent and isRowSelected share state
 * that records which row is being painted, and customSelectionBackground reads it to pick a
 * selection color for that row. Pressing Escape while a cut is pending calls the copy-paste
 * provider, so setCopyPasteProvider is expected to have run by then.
 */
package com.intellij.database.view

import com.intellij.database.DatabaseBundle
import com.intellij.database.DbModelRegistry
import com.intellij.database.dataSource.DataSourceUiUtil
import com.intellij.database.explorer.ColorBunch
import com.intellij.database.explorer.ColorBunches
import com.intellij.database.explorer.DatabaseExplorerFlags
import com.intellij.database.explorer.actions.DvNodeColorActionHelper
import com.intellij.database.explorer.forest.DvFolder
import com.intellij.database.explorer.forest.DvNiceFolder
import com.intellij.database.explorer.structure.DbNodeDecorationLinkParticle
import com.intellij.database.explorer.structure.DvTreeLayoutLayer
import com.intellij.database.explorer.structure.treeNodeRank
import com.intellij.database.explorer.structure.DvTreeStructure
import com.intellij.database.explorer.structure.DvTreeStructureService
import com.intellij.database.explorer.structure.DvViewOptions
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.DasObject
import com.intellij.database.model.DasSchemaChild
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.psi.DbElement
import com.intellij.database.util.DbImplUtilCore
import com.intellij.ide.bookmark.BookmarksManager
import com.intellij.ide.dnd.aware.DnDAwareTree
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.NodeRenderer
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.actionSystem.impl.ActionMenu
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.psi.PsiElement
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.ClientProperty
import com.intellij.ui.JBColor
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.GradientViewport
import com.intellij.ui.components.JBViewport
import com.intellij.ui.popup.HintUpdateSupply
import com.intellij.ui.render.RenderingUtil
import com.intellij.ui.scale.JBUIScale
import com.intellij.ui.tree.ui.DefaultTreeUI
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.tree.TreeUtil
import java.awt.Color
import java.awt.Component
import java.awt.Cursor
import java.awt.Graphics
import java.awt.Point
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.function.Supplier
import javax.swing.JTree
import javax.swing.event.TreeSelectionEvent
import javax.swing.tree.TreeCellRenderer
import javax.swing.tree.TreePath

class DatabaseViewTreeComponent(private val context: DatabaseTreeContext, private val myViewOptions: DvViewOptions) : DnDAwareTree() {
  /**
   * The project services are looked up on first use, not when the component is built.
   */
  private val myTreeStructure: DvTreeStructure by lazy {
    context.project.service<DvTreeStructureService>()
  }
  private val myWrappingService: DatabaseNodeWrappingService by lazy {
    context.project.service<DatabaseNodeWrappingService>()
  }
  private val myDbModelRegistry: DbModelRegistry by lazy {
    context.project.service<DbModelRegistry>()
  }
  /**
   * Stays null until setCopyPasteProvider is called; isNodeCut treats null as nothing cut, but
   * processKeyEvent dereferences it with !! whenever the context reports a cut.
   */
  private var myCopyPasteProvider: DatabaseCopyPasteProvider? = null

  val viewport: GradientViewport

  private val myCellRenderer: CellRenderer

  init {
    ClientProperty.put(this, JBViewport.ATTACH_STATUS_TEXT, true)
    viewport = MyGradientViewport()
    putClientProperty(DefaultTreeUI.AUTO_EXPAND_ALLOWED, false)
    putClientProperty(BookmarksManager.ALLOWED, true)

    // The same renderer is used for cells and registered for mouse events, so the hover path it
    // records while handling the mouse is the one it reads while rendering.
    myCellRenderer = CellRenderer()
    setCellRenderer(myCellRenderer)
    addMouseMotionListener(myCellRenderer)
    addMouseListener(myCellRenderer)

    HintUpdateSupply.installDataContextHintUpdateSupply(this)

    putClientProperty(AnimatedIcon.ANIMATION_IN_RENDERER_ALLOWED, true)

    selectionModel.addTreeSelectionListener { onSelectionChange(it) }
    addTreeExpansionListener(AutoRefreshExpansionListener(context.project))
    // The supplier is evaluated each time a selection background is needed, so it sees the current
    // isPainting and currentPaintingRow values rather than a snapshot.
    ClientProperty.put(this, RenderingUtil.CUSTOM_SELECTION_BACKGROUND, Supplier { customSelectionBackground })
  }

  fun setCopyPasteProvider(copyPasteProvider: DatabaseCopyPasteProvider) {
    myCopyPasteProvider = copyPasteProvider
  }

  /**
   * Returning -1 means no click count ever matches, so multi-clicks never toggle expansion while a
   * DasSchemaChild is selected; note that this checks the selected path, not the clicked one.
   */
  override fun getToggleClickCount(): Int {
    val obj = selectionPath?.lastPathComponent
    return if (obj is DasSchemaChild) -1 else super.getToggleClickCount()
  }

  fun getFileColorFor(obj: Any): Color? {
    throw UnsupportedOperationException()
  }

  /**
   * Returns null when explorer colors are turned off or when no color bunch applies to the path.
   */
  fun getFileColorForPath(path: TreePath): Color? {
    val useColors = DatabaseColorManager.useColorsInDatabaseExplorer(context.project)
    if (!useColors) return null
    val obj = findColorBunchForPath(path)
    return obj?.folderPaintColor
  }

  /**
   * isPainting is true only inside paintComponent; currentPaintingRow holds the last row whose
   * selection state was queried during painting.
   */
  private var isPainting = false
  private var currentPaintingRow = -1

  /**
   * try/finally clears the flag even if painting throws, so later isRowSelected calls outside
   * painting do not overwrite currentPaintingRow.
   */
  override fun paintComponent(g: Graphics) {
    isPainting = true
    try {
      super.paintComponent(g)
    } finally {
      isPainting = false
    }
  }

  /**
   * The tree UI asks for each row's selection state as it paints, which lets
   * customSelectionBackground work out which row it is coloring.
   */
  override fun isRowSelected(row: Int): Boolean {
    if (isPainting) currentPaintingRow = row
    return super.isRowSelected(row)
  }

  /**
   * Null means no custom selection color, for example outside painting, when the flag is off, or
   * when the node or its effective color id has no bunch.
   */
  private val customSelectionBackground: Color?
    get() {
      val toColorize = isPainting && DatabaseExplorerFlags.useAssignedColorForSelectionNodeInTheTree()
      if (!toColorize) return null

      val pathForRow = getPathForRow(currentPaintingRow) ?: return null
      val node = getColorApplicableNodeFromPath(pathForRow) ?: return null
      val effectiveColorId = DatabaseColorManager.getEffectiveColorId(context.project, node) ?: return null
      val bunch = ColorBunches.getBunch(effectiveColorId) ?: return null
      // The active selection color is used only while the tree has focus; otherwise the inactive
      // variant is used.
      return if (hasFocus()) bunch.selectionActiveColor else bunch.selectionInactiveColor
    }

  /**
   * DvNiceFolder nodes get no color and data source nodes use their own bunch. Any other path
   * resolves a DbElement, either from the nearest DasObject in the path or, failing that, from the
   * data source, and uses that element's bunch.
   */
  private fun findColorBunchForPath(path: TreePath): ColorBunch? {
    val node = getColorApplicableNodeFromPath(path)
    return when {
      node is DvNiceFolder -> null
      node is DataSourceNode -> DatabaseColorManager.getEffectiveColorBunch(context.project, node)
      else -> {
        val dsn = DatabaseViewPanel.findDsnInPath(path) ?: return null
        val element: DbElement?
        val o = TreeUtil.findObjectInPath(path, DasObject::class.java)
        if (o != null) {
          element = DbImplUtilCore.findElement(context.project, dsn.dataSource as DasDataSource, o)
        } else {
          element = myDbModelRegistry.findDbDataSource(dsn) as DbElement?
        }
        if (element != null) DatabaseColorManager.getEffectiveColorBunch(element) else null
      }
    }
  }

  /**
   * Walks from the leaf toward the root and returns the deepest BasicNode whose rank is in
   * applicableRanks2. For example, for root > data source > schema > table where only schema rank
   * applies, the schema node is returned.
   */
  private fun getColorApplicableNodeFromPath(path: TreePath): BasicNode? {
    var thePath = path
    while (true) {
      val lastPathComponent = thePath.lastPathComponent
      if (lastPathComponent is BasicNode &&
          DvNodeColorActionHelper.applicableRanks2.contains(lastPathComponent.treeNodeRank)
      ) return lastPathComponent
      val parentPath = thePath.parentPath
      if (parentPath == null) break
      thePath = parentPath
    }
    return null
  }

  /**
   * Also keeps opacity in step with the color setting: the tree turns non-opaque while colors are
   * enabled so painted colors show through, and opaque again when they are disabled. A disposed
   * project always reports false.
   */
  override fun isFileColorsEnabled(): Boolean {
    if (context.project.isDisposed) {
      return false
    }
    val enabled = DatabaseColorManager.useColorsInDatabaseExplorer(context.project)
    val opaque = isOpaque
    if (enabled && opaque) {
      isOpaque = false
    } else if (!enabled && !opaque) {
      isOpaque = true
    }
    return enabled
  }

  /**
   * Escape during a pending cut cancels the cut and consumes the event so no other handler also
   * reacts to that Escape.
   */
  override fun processKeyEvent(e: KeyEvent) {
    if (e.keyCode == KeyEvent.VK_ESCAPE && context.isSomethingCut()) {
      myCopyPasteProvider!!.undoCut()
      e.consume()
      return
    }
    super.processKeyEvent(e)
  }

  private fun onSelectionChange(event: TreeSelectionEvent) {
    val count = selectionModel.selectionCount
    // A description is shown only for two or more selected nodes; a single selection passes null,
    // which clears the status text.
    val description = if (count > 1) DatabaseBundle.message("database.view.statusBar.selection.count", count) else null
    ActionMenu.showDescriptionInStatusBar(true, this, description)
  }

  fun getCellPresentation(node: BasicNode): ItemPresentation? = myCellRenderer.getPresentationInner(node, false)

  private inner class MyGradientViewport : GradientViewport(this@DatabaseViewTreeComponent, JBUI.insetsTop(5), true) {
    // A separate renderer instance has its own presentation and NodeRenderer, so drawing the
    // header does not overwrite the state used for tree rows.
    var myHeaderRenderer: CellRenderer = object : CellRenderer() {}

    override fun getHeader(): Component? {
      val path = headerPath ?: return null
      val header = myHeaderRenderer.nodeRenderer

      // Called only to configure nodeRenderer for the header node; the returned component is
      // discarded and the configured renderer is returned instead.
      myHeaderRenderer.getTreeCellRendererComponent(this@DatabaseViewTreeComponent, path.lastPathComponent, false, false, true, 0, false)
      val c = getFileColorForPath(path)
      header.background = c
      header.isOpaque = c != null
      header.setTransparentIconBackground(c == null)
      return header
    }

    // the group just below the header must be the same as the one at the top edge
    val headerPath: TreePath?
      get() {
        // The tree's x and y inside the viewport are negative when scrolled, so -x and -y are the
        // visible top-left in tree coordinates; y equal to 0 means the tree is not scrolled and no
        // header is shown.
        val x = this@DatabaseViewTreeComponent.x
        val y = this@DatabaseViewTreeComponent.y
        if (y == 0) return null
        val header = myHeaderRenderer.nodeRenderer
        val h = header.preferredSize.height
        // Probes just below where the header sits; for example, with y = -200 and a header height
        // of 20, it looks at tree y = 223.
        val path = findDataSourceOrGroupAt(-x, 3 + h - y)
        if (path == null) return null
        val pathAlt = findDataSourceOrGroupAt(-x, -y)
        if (pathAlt != null && pathAlt.lastPathComponent != path.lastPathComponent) return null
        return path
      }

    // Starts from the parent of the closest row, so a data source row is never its own header. It
    // returns the first enclosing data source, folder or DasDataSource, but null if that node is
    // the root.
    private fun findDataSourceOrGroupAt(x: Int, y: Int): TreePath? {
      var path = getClosestPathForLocation(x, y)
      if (path == null) return null
      path = path.parentPath

      while (path != null) {
        val node = path.lastPathComponent
        val parentPath = path.parentPath
        if (node is DataSourceNode || node is DvFolder || node is DasDataSource) {
          return if (parentPath == null) null else path
        }
        path = parentPath
      }
      return null
    }
  }

  open inner class CellRenderer : MouseAdapter(), TreeCellRenderer {
    /**
     * One mutable presentation object is reused and returned by every getPresentationInner call,
     * so callers must read it before the next call.
     */
    var presentation: PresentationData = PresentationData()
    private var pathUnderMouse: TreePath? = null
    var nodeRenderer: NodeRenderer = createRenderer()

    /**
     * Routes BasicNode presentations through getPresentationInner so hover and cut state affect
     * how rows are drawn.
     */
    protected open fun createRenderer(): NodeRenderer {
      return object : NodeRenderer() {
        override fun getPresentation(node: Any?): ItemPresentation? =
          if (node is BasicNode) getPresentationInner(node, false) else super.getPresentation(node)
      }
    }

    fun getCopyPresentationInner(o: Any?): ItemPresentation? {
      // PsiElements are mapped back to tree nodes through the wrapping service; any other value
      // yields null.
      val node = if (o is BasicNode) o else if (o is PsiElement) myWrappingService.unwrap(o) else null
      return if (node != null) getPresentationInner(node, false) else null
    }

    /**
     * Passes the hovered node so its link can be drawn differently, and greys out nodes that are
     * currently cut.
     */
    fun getPresentationInner(node: BasicNode, active: Boolean): ItemPresentation? {
      val componentUnderMouse = pathUnderMouse?.let { it.lastPathComponent as? BasicNode }
      DbNodeDescriptor.updatePresentation(presentation, node, context.project, myViewOptions, myTreeStructure, componentUnderMouse, active, active)
      if (isNodeCut(node)) {
        presentation.setForcedTextForeground(JBColor.LIGHT_GRAY)
      }
      return presentation
    }

    private fun isNodeCut(node: Any): Boolean {
      val provider = myCopyPasteProvider
      return provider != null && provider.isNodeCut(node)
    }

    override fun getTreeCellRendererComponent(
      tree: JTree,
      value: Any,
      selected: Boolean,
      expanded: Boolean,
      leaf: Boolean,
      row: Int,
      hasFocus: Boolean
    ): Component {
      // Clears opacity and icon backgrounds so the row and color backgrounds painted by the tree
      // stay visible; the icon-text gap is scaled for the screen density.
      val component = nodeRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus) as SimpleColoredComponent
      component.isOpaque = false
      component.setIconOpaque(false)
      component.setTransparentIconBackground(true)
      component.iconTextGap = JBUIScale.scale(5)
      return component
    }

    private fun checkMouseOnTheLink(e: MouseEvent): Boolean {
      return findLinkUnderMouse(e) != null
    }

    /**
     * Clears pathUnderMouse first, so every early return leaves nothing hovered. It renders the
     * node off-screen to get its fragment layout, finds the fragment at the mouse x relative to
     * the cell, and records the path only when that fragment is clickable.
     */
    private fun findLinkUnderMouse(e: MouseEvent): String? {
      pathUnderMouse = null

      val path = getPathForLocation(e.x, e.y) ?: return null
      val node = path.lastPathComponent as? BasicNode ?: return null
      val bounds = getPathBounds(path) ?: return null
      val row = getRowForPath(path)
      val renderer = getTreeCellRendererComponent(this@DatabaseViewTreeComponent, node, false, false, false, row, false) as SimpleColoredComponent

      val index = renderer.findFragmentAt(e.x - bounds.x)
      val it = if (index < 0) null else renderer.iterator(index)
      if (it == null || !it.hasNext()) return null
      // Moves the iterator onto the fragment at the found index so its attributes and text can be
      // read.
      it.next()
      if (!it.textAttributes.isClickable) return null
      pathUnderMouse = path

      return it.fragment
    }

    /**
     * Handles only action clicks on a clickable fragment. A fragment whose text matches a
     * decoration link particle runs that particle's action; any other clickable fragment opens the
     * hidden-namespaces popup under the row, at the mouse x.
     */
    override fun mouseClicked(e: MouseEvent) {
      if (!UIUtil.isActionClick(e, MouseEvent.MOUSE_CLICKED)) return

      val linkText = findLinkUnderMouse(e) ?: return
      val node = pathUnderMouse?.let { it.lastPathComponent as? BasicNode } ?: return

      val decoration = myTreeStructure.decorationOf(node)
      if (decoration != null) {
        for (particle in decoration.particles) {
          if (particle is DbNodeDecorationLinkParticle && particle.text == linkText) {
            e.consume()
            // The action runs after the current mouse event has been processed.
            ApplicationManager.getApplication().invokeLater {
              particle.action.invoke(node, context.project)
            }
            return
          }
        }
      }

      val dataSource = findLocalDataSourceInPath(pathUnderMouse)
      val element =
        (node as? BasicElement)
        ?: (node as? DvTreeLayoutLayer.EmptyScopeLeaf)?.let { it.host }
      val popup = DataSourceUiUtil.buildHiddenNamespacesPopup(context.project, dataSource!!, element)
      val bounds = getPathBounds(pathUnderMouse)!!
      popup.show(RelativePoint(this@DatabaseViewTreeComponent, Point(e.x, bounds.y + bounds.height)))
      e.consume()
    }

    /**
     * Compares the hovered path before and after the check and repaints the union of both rows'
     * bounds, so the old highlight is cleared and the new one drawn in one pass; the hand cursor
     * shows only over a link.
     */
    override fun mouseMoved(e: MouseEvent) {
      val p0 = pathUnderMouse
      checkMouseOnTheLink(e)
      val p1 = pathUnderMouse
      if (p0 == null && p1 == null) return

      val r0 = if (p0 == null) null else getPathBounds(p0)
      val r1 = if (p1 == null) null else getPathBounds(p1)
      if (r0 == null && r1 == null) return

      setCursor(Cursor.getPredefinedCursor(if (p1 != null) Cursor.HAND_CURSOR else Cursor.DEFAULT_CURSOR))

      val clip = if (r0 == null) r1 else if (r1 == null) r0 else r0.union(r1)
      repaint(clip)
    }

    /**
     * Leaving the tree clears the hover, restores the default cursor and repaints the row that was
     * highlighted.
     */
    override fun mouseExited(e: MouseEvent) {
      if (pathUnderMouse == null) return

      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR))
      val r = getPathBounds(pathUnderMouse)
      if (r != null) {
        repaint(r)
      }
      pathUnderMouse = null
    }
  }
}
