/*
 * Shows a migration diff as a three-column tree table: origin tree in column 0, a checkbox divider
 * in column 1, and target tree in column 2. Columns 0 and 2 both render the same tree, and column
 * 1 draws an include checkbox for each node that has a mapping state. A mouse press on a divider
 * cell is routed through editCellAt, toggles node.included, updates the header's all-rows checkbox
 * and asks the dialog to rebuild the script. Hovering repaints the table so that prepareRenderer
 * can tint every row of the hovered row's mapping. A change of tree selection is forwarded to the
 * dialog's preview page.
 */
package com.intellij.database.model.migration

import com.intellij.database.DatabaseBundle
import com.intellij.icons.AllIcons
import com.intellij.ui.ClientProperty
import com.intellij.ui.JBColor
import com.intellij.ui.components.panels.OpaquePanel
import com.intellij.ui.hover.TableHoverListener
import com.intellij.ui.render.RenderingUtil
import com.intellij.ui.scale.JBUIScale
import com.intellij.ui.tree.ui.Control
import com.intellij.ui.tree.ui.DefaultControl
import com.intellij.ui.treeStructure.Tree
import com.intellij.ui.treeStructure.treetable.TreeTable
import com.intellij.ui.treeStructure.treetable.TreeTableCellRenderer
import com.intellij.ui.treeStructure.treetable.TreeTableModel
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.EmptyIcon
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.tree.TreeUtil

import java.awt.BorderLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.EventObject
import java.util.function.Function

import javax.accessibility.AccessibleContext
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.UIManager
import javax.swing.border.Border
import javax.swing.table.AbstractTableModel
import javax.swing.table.TableCellRenderer
import javax.swing.tree.TreePath

/**
 * The tree table model is built from the dialog's migration tree before any member of this class
 * is initialized.
 */
class DbMigrationTableDiffPanel(private val migrationDialog: DbMigrationDialog)
  : TreeTable(createTreeTableModel(migrationDialog.migrationTree)), DbMigrationDiffPanelBase {

  /**
   * Shared by the header renderer for column 1 and the header click listener, so the header paints
   * and hit-tests the same checkbox state.
   */
  private val dividerHeaderCell = DividerHeaderCell()

  init {
    refresh()
    // Resizing a column takes width only from its neighbour, which keeps the fixed-width divider
    // column from being stretched.
    autoResizeMode = AUTO_RESIZE_NEXT_COLUMN
    // Renderers, isTreeColumn and editCellAt all pick behaviour by column index 0, 1 or 2, so
    // moving a column would give it the wrong behaviour.
    tableHeader.reorderingAllowed = false
    tableHeader.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent?) {
        // The header is not editable, so clicks are handled here; the header cell itself checks
        // whether the point lies on the checkbox icon.
        e?.let { dividerHeaderCell.handleMouseClick(e) }
      }
    })
    createHoverListener().addTo(this)
  }

  /**
   * Read through the dialog on every access, so after refreshTreesUI it reflects whatever tree the
   * dialog currently holds.
   */
  private val migrationTree: DbMigrationTreeModel get() = migrationDialog.migrationTree

  private fun createHoverListener() = object : TableHoverListener() {
    override fun onHover(table: JTable, row: Int, column: Int) {
      // hovering highlights every row of the enclosing mapping, so the whole table is repainted
      table.repaint()
    }
  }

  /**
   * Does nothing if the current model is not a DbMigrationTreeTableModel.
   */
  fun treeStructureChanged() {
    (tableModel as? DbMigrationTreeTableModel)?.treeStructureChanged()
  }

  fun tableDataChanged() {
    (model as? AbstractTableModel)?.fireTableDataChanged()
  }

  private fun refresh() {
    reinitializeRenderers()
    // Uses the theme's tree row height when it is a positive Int; otherwise it falls back to 20
    // pixels scaled for the screen.
    val rowHeight = (UIManager.get(JBUI.CurrentTheme.Tree.rowHeightKey()) as? Int)?.takeIf { it > 0 } ?: JBUIScale.scale(20)
    setRowHeight(rowHeight)
  }

  override fun setModel(treeTableModel: TreeTableModel?) {
    // Everything below is reapplied each time a model is set, including from refreshTreesUI.
    super.setModel(treeTableModel)

    setTableColors(this)
    setRootVisible(showDiffRoot())
    setShowVerticalLines(true)
    setShowHorizontalLines(true)
    // A one-pixel gap between cells leaves room for the grid lines enabled above.
    intercellSpacing = Dimension(1, 1)
    updateDividerSize()
    tree.addTreeSelectionListener { migrationDialog.updateCurrentPreviewPage(selectedNode) }
  }

  private fun updateDividerSize() {
    // The divider column is pinned to 31 scaled pixels by setting its minimum and maximum width to
    // the same value.
    columnModel.getColumn(1).apply {
      val size = JBUIScale.scale(31)
      maxWidth = size
      minWidth = size
    }
  }

  override fun isTreeColumn(column: Int): Boolean {
    // Only the origin and target columns draw the tree; the divider column between them does not.
    return (column == 0 || column == 2)
  }

  override fun expandMappingNodes() {
    // Expands the parent of each divider mapping path; the hash set makes each parent expand only
    // once, and paths without a parent are dropped.
    migrationTree.dividerMapping.asSequence().mapNotNull { it.path.parentPath }.toHashSet().forEach(tree::expandPath)
  }

  override fun expandAll() {
    TreeUtil.expandAll(tree)
  }

  override fun collapseAll() {
    TreeUtil.collapseAll(tree, -1)
  }

  @RequiresEdt
  override fun refreshTreesUI() {
    // Rebuilds the model from the current migration tree, then expands mapping parents, and last
    // reinstalls the renderers and row height.
    setModel(createTreeTableModel(migrationTree))
    expandMappingNodes()
    refresh()
  }

  override val selectedNode: DbMigrationTreeModel.Node?
    get() {
      val selectionPath = tree.selectionPath
      // Null when nothing is selected; otherwise the last component of the selected path.
      return selectionPath?.let { it.last() }
    }

  /**
   * Left empty: the divider is a table column and is repainted with the table.
   */
  override fun repaintDivider() {
  }

  override fun swapSourceLabels() {
  }

  override fun doRepaint() {
    repaint()
  }

  override fun editCellAt(row: Int, column: Int, e: EventObject?): Boolean {
    // The divider column never opens an editor; a press toggles the checkbox instead and false is
    // returned.
    if (column == 1) {
      processDividerEvent(row, e)
    }
    else {
      return super.editCellAt(row, column, e)
    }

    return false
  }

  private fun processDividerEvent(row: Int, e: EventObject?) {
    // Edits started without an event are ignored.
    if (e == null) return

    // Only the press is handled, so a single click toggles the checkbox once and not again on
    // release.
    if (e is MouseEvent && e.id == MouseEvent.MOUSE_PRESSED) {
      val node = getValueAt(row, 1) as? DbMigrationTreeModel.Node ?: return
      // Nodes without a mapping have no checkbox to toggle.
      if (!node.containsMapping) return

      val p = e.point
      if (checkboxContains(row, node, p)) {
        node.included = !node.included
        // One row's toggle can change the header's all-rows state, so the header checkbox is
        // recomputed.
        dividerHeaderCell.updateCheckbox()
        (model as? AbstractTableModel)?.fireTableCellUpdated(row, 1)
        migrationDialog.refreshScript()
      }
    }
  }

  private fun checkboxContains(row: Int,
                               node: DbMigrationTreeModel.Node,
                               p: Point): Boolean {
    // A fresh cell is used for the hit test, so the renderer's own row and node are left
    // unchanged.
    val dividerCell = DividerCell()
    dividerCell.init(row, node)
    return dividerCell.checkboxContainsAbs(p)
  }

  override fun reinitializeRenderers() {
    tableHeader.setDefaultRenderer(createHeaderRenderer())
    setDefaultRenderer(Any::class.java, TableRendererWrapper())
  }

  private fun createHeaderRenderer() = object : TableCellRenderer {
    val originLabel: JComponent = createSourceLabel(DbMigrationTreeModel.Side.ORIGIN)
    val targetLabel: JComponent = createSourceLabel(DbMigrationTreeModel.Side.TARGET)

    private fun createSourceLabel(side: DbMigrationTreeModel.Side): JComponent {
      // The two-argument call resolves to the outer createSourceLabel, not to this one-argument
      // method.
      return applyHeaderCellBorder(createSourceLabel(migrationDialog.request, side) as JComponent)
    }

    override fun getTableCellRendererComponent(table: JTable,
                                               value: Any,
                                               isSelected: Boolean,
                                               hasFocus: Boolean,
                                               row: Int,
                                               column: Int): Component {
      // Column indices other than 0, 1 and 2 throw an AssertionError.
      val component = when (column) {
        0 -> originLabel
        1 -> dividerHeaderCell
        2 -> targetLabel
        else -> throw AssertionError()
      }
      return component
    }
  }

  private inner class TableRendererWrapper : TableCellRenderer {
    /**
     * One renderer per column, reused for every cell in it.
     */
    val originRenderer = createTableRenderer(DbMigrationTreeModel.Side.ORIGIN)
    val dividerRenderer = DividerCell()
    val targetRenderer = createTableRenderer(DbMigrationTreeModel.Side.TARGET)

    override fun getTableCellRendererComponent(table: JTable?,
                                               value: Any?,
                                               isSelected: Boolean,
                                               hasFocus: Boolean,
                                               row: Int,
                                               column: Int): Component? {
      val component = when (column) {
        0 -> originRenderer
        1 -> dividerRenderer
        2 -> targetRenderer
        else -> null
      }

      // An unknown column yields null.
      return component?.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
    }
  }

  private fun createTableRenderer(side: DbMigrationTreeModel.Side) = object : TreeTableCellRenderer(this, tree) {
    private val wrapper = RendererComponentWrapper(side, tree)

    override fun getTableCellRendererComponent(table: JTable?,
                                               value: Any?,
                                               isSelected: Boolean,
                                               hasFocus: Boolean,
                                               row: Int,
                                               column: Int): Component {
      // The wrapper is reused for every cell, so removeAll keeps only the component just rendered
      // as its child.
      val component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
      // the shared tree component is wrapped so that each side can adjust its painting
      wrapper.removeAll()
      wrapper.add(component, BorderLayout.CENTER)
      // Accessibility queries on the wrapper are answered by the rendered tree component.
      wrapper.accessibleCtx = component.accessibleContext
      return wrapper
    }
  }

  private class RendererComponentWrapper(private val side: DbMigrationTreeModel.Side,
                                         private val tree: Tree) : OpaquePanel(BorderLayout()) {
    var accessibleCtx: AccessibleContext? = null

    override fun getAccessibleContext(): AccessibleContext? = accessibleCtx

    override fun paint(g: Graphics?) {
      // The custom control is set only while the origin side paints and is cleared afterwards, so
      // painting of the target side uses the normal controls.
      overrideOriginControl(this::getControl)
      super.paint(g)
      overrideOriginControl(null)
    }

    private fun getControl(path: TreePath): Control? =
      if (path.last().origin == null) EMPTY_CONTROL else null

    private fun overrideOriginControl(supplier: Function<TreePath, Control?>?) {
      if (side == DbMigrationTreeModel.Side.ORIGIN)
        ClientProperty.put(tree, Control.CUSTOM_CONTROL, supplier) // override icon of the origin part to keep column spacing
    }

    companion object {
      /**
       * A zero-size icon is used for every control state.
       */
      private val EMPTY_CONTROL = DefaultControl(EmptyIcon.ICON_0, EmptyIcon.ICON_0, EmptyIcon.ICON_0, EmptyIcon.ICON_0)
    }

  }

  /**
   * Base for the divider cells: it centers an icon in cellBounds and tests points against it,
   * either relative to the cell or in the coordinates of the table or header.
   */
  private abstract inner class Cell : JPanel() {
    open val insetX = 0

    abstract val icon: Icon?

    abstract val cellBounds: Rectangle

    /**
     * For example, a 31-pixel cell with insetX 0 and a 16-pixel icon puts the icon at x = (31 - 0
     * - 16) / 2 = 7.
     */
    fun iconX(cellBounds: Rectangle, icon: Icon): Int =
      (cellBounds.width - insetX - icon.iconWidth) / 2

    fun iconY(cellBounds: Rectangle, icon: Icon): Int =
      (cellBounds.height - icon.iconHeight) / 2

    fun iconBoundsRel(icon: Icon): Rectangle {
      val cb = cellBounds
      return Rectangle(iconX(cb, icon), iconY(cb, icon), icon.iconWidth, icon.iconHeight)
    }

    /**
     * Shifting by the cell's origin gives bounds in the coordinates of the owning table or header.
     */
    fun iconBoundsAbs(icon: Icon): Rectangle =
      iconBoundsRel(icon).apply { translate(cellBounds.x, cellBounds.y) }

    /**
     * False when there is no icon, so a cell without a checkbox never reports a hit.
     */
    fun checkboxContainsAbs(p: Point) = icon?.run { iconBoundsAbs(this).contains(p) } ?: false

    fun checkboxContainsRel(p: Point) = icon?.run { iconBoundsRel(this).contains(p) } ?: false

    override fun paintComponent(g: Graphics?) {
      super.paintComponent(g)
      icon?.let {
        val cb = cellBounds
        it.paintIcon(this, g, iconX(cb, it), iconY(cb, it))
      }
    }
  }

  /**
   * row and node must be set through init before cellBounds is read; otherwise row!! throws.
   */
  private inner class DividerCell : Cell(), TableCellRenderer {
    var row: Int? = null
    var node: DbMigrationTreeModel.Node? = null

    override val icon get() = getIcon(node)

    override val cellBounds get() = getCellRect(row!!, 1, false)

    fun init(row: Int, node: DbMigrationTreeModel.Node) {
      this.row = row
      this.node = node
    }

    fun getIcon(node: DbMigrationTreeModel.Node?): Icon? {
      if (node == null) return null

      val ms = node.mappingState ?: return null
      // A null mapping state gives no icon, and so no checkbox and no tooltip.
      return if (ms.included) AllIcons.Diff.GutterCheckBoxSelected else AllIcons.Diff.GutterCheckBox
    }

    override fun getToolTipText(event: MouseEvent?): String? {
      return event?.run {
        // A relative point is used because Swing hands the renderer an event translated into the
        // cell's own coordinates.
        if (checkboxContainsRel(point)) {
          node?.mappingState?.let {
            if (it.included) DatabaseBundle.message("migration.window.exclude.action") else DatabaseBundle.message("migration.window.include.action")
          }
        }
        else null
      }
    }

    override fun getTableCellRendererComponent(table: JTable,
                                               value: Any,
                                               isSelected: Boolean,
                                               hasFocus: Boolean,
                                               row: Int,
                                               column: Int): Component {
      // The value is cast without a check; a value that is not a Node throws ClassCastException.
      init(row, value as DbMigrationTreeModel.Node)
      background = if (isSelected) RenderingUtil.getSelectionBackground(table) else RenderingUtil.getBackground(table)
      return this
    }
  }

  private inner class DividerHeaderCell : Cell() {
    init {
      border = headerCellBorder()
    }

    val checkbox = SdForallCheckbox()

    /**
     * One pixel is taken off the width before centering: with a 31-pixel header cell and a
     * 16-pixel icon, x is (31 - 1 - 16) / 2 = 7.
     */
    override val insetX = 1

    override val icon get() = checkbox.icon

    /**
     * The bounds are in header coordinates, so the header's mouse points can be tested with
     * checkboxContainsAbs.
     */
    override val cellBounds get() = tableHeader.getHeaderRect(1)

    override fun getToolTipText(event: MouseEvent?): String? =
      event?.let {
        if (iconBoundsRel(icon).contains(it.point))
          checkbox.tooltip
        else
          null
      }

    fun handleMouseClick(e: MouseEvent) {
      val p = e.point
      if (checkboxContainsAbs(p)) {
        // The click updates all mappings in the tree. The script is then rebuilt, and a full data
        // change makes every divider cell redraw its checkbox.
        checkbox.click(migrationTree)
        migrationDialog.refreshScript()
        tableHeader.repaint()
        tableDataChanged()  // to update divider checkbox pictures
      }
    }

    fun updateCheckbox() {
      checkbox.update(migrationTree)
      tableHeader.repaint()
    }
  }

  private fun applyHeaderCellBorder(component: JComponent): JComponent =
    component.apply { this.border = JBUI.Borders.compound(headerCellBorder(), component.border) }

  private fun headerCellBorder(): Border = JBUI.Borders.customLineRight(JBColor.border())

  override fun prepareRenderer(renderer: TableCellRenderer, row: Int, column: Int): Component {
    // The hover tint is applied after the standard preparation, so it overrides the default
    // background.
    return super.prepareRenderer(renderer, row, column).apply { applyHoveredBackground(this, row) }
  }

  private fun applyHoveredBackground(component: Component, row: Int) {
    // Selected rows keep the selection colour instead of the hover tint.
    if (this.isRowSelected(row)) return  // preserve selection

    val node = getValueAt(row, 0) as? DbMigrationTreeModel.Node ?: return
    val hoveredRow = TableHoverListener.getHoveredRow(this)
    // A negative hovered row means nothing is hovered, so no tint is applied.
    if (hoveredRow < 0) return

    val hoveredValue = getValueAt(hoveredRow, 0) as? DbMigrationTreeModel.Node ?: return
    val mappingNode = node.enclosingMappingNode()

    // Rows are tinted only when they share a non-null enclosing mapping node with the hovered row.
    // Hovering any row of a mapping therefore tints all of its rows, and rows outside any mapping
    // are never tinted.
    if ((mappingNode != null) && (mappingNode == hoveredValue.enclosingMappingNode())) {
      component.background = hoveredRowBackground
    }
  }
}
