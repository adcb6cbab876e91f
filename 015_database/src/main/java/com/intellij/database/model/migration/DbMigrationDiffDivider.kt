/*
 * A gutter panel sits between the origin and target trees of a migration diff. It paints per-node
 * inclusion check boxes, connecting curves and warning icons, and handles their clicks and
 * tooltips. Icon positions are not stored; each paint, click and tooltip request recomputes them
 * from target tree row bounds plus scroll offsets. Toggling a node's check box refreshes the
 * script through migrationDialog and then updates the separate forall check box. A click on that
 * forall box applies to the whole migration tree and repaints the trees and the divider.
 */
package com.intellij.database.model.migration

import com.intellij.database.DatabaseBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.editor.colors.EditorColors
import com.intellij.openapi.editor.colors.EditorColorsUtil
import java.awt.BasicStroke
import java.awt.Component
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Point
import java.awt.Polygon
import java.awt.Rectangle
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.awt.geom.AffineTransform
import java.awt.geom.CubicCurve2D
import javax.swing.Icon
import javax.swing.JPanel
import javax.swing.JTree
import javax.swing.tree.TreePath

/**
 * Displays mappings between origin and target trees. It consists of 3 parts:
 *
 * * Check boxes that correspond to nodes in the target tree. A tooltip shows whether the node is included
 * or excluded, and clicking toggles the inclusion of this change in the migration script.
 *
 * * Lines that connect origin nodes with the check boxes of the corresponding target nodes. They are displayed
 * only for added or modified nodes that are visible in both trees.
 *
 * * Warning icons on collapsed target nodes whose children contain included changes.
 */
class DbMigrationDiffDivider(private val diffPanel: DbMigrationDiffPanel, private val migrationDialog: DbMigrationDialog) : JPanel() {
  /**
   * Width of the check box strip at the right edge, two gutter check box icons wide; check boxes
   * are centered in it, and a warning is shifted one further strip left when its node also has a
   * check box.
   */
  private val rectWidth = AllIcons.Diff.GutterCheckBox.iconWidth * 2
  private val preferredWidth = AllIcons.Diff.GutterCheckBox.iconWidth * 10

  private fun repaintTrees() {
    diffPanel.originPresentableTree.repaint()
    diffPanel.targetPresentableTree.repaint()
  }

  private val forallCheckBox = ForallCheckBox(this)

  /**
   * Centered in the rightmost rectWidth strip of forallPanel, computed on every call so it follows
   * resizing.
   */
  private fun getForallCheckBoxCenter() = forallPanel.run { Point(width - rectWidth / 2, height / 2) }

  /**
   * Panel that hosts only the forall check box; tooltips and clicks react only inside the icon's
   * rectangle.
   */
  val forallPanel = object : JPanel() {
    override fun getToolTipText(e: MouseEvent?): String? {
      val e1 = e ?: return null
      return if (forallCheckBox.contains(e1.point)) {
        forallCheckBox.tooltip
      }
      else {
        null
      }
    }

    override fun paintComponent(g: Graphics?) {
      super.paintComponent(g)
      forallCheckBox.paint(this, g)
    }

    init {
      addMouseListener(object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent?) {
          val e1 = e ?: return
          if (forallCheckBox.contains(e1.point)) {
            forallCheckBox.click()
            // ForallCheckBox.click already repaints the trees and the divider, so only this panel
            // is repainted here after the script is regenerated.
            migrationDialog.refreshScript()
            repaint()
          }
        }
      })
    }
  }

  init {
    addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent?) {
        val e1 = e ?: return
        // The click's height is mapped to a target tree row, and only rows whose node has a
        // mapping get a check box.
        val path = getTreePath(e1) ?: return
        val isCheckBox = getIncludeChangeCheckBox(path) ?: return
        if (isCheckBox.contains(e1.point)) {
          isCheckBox.toggle()
          migrationDialog.refreshScript()
          repaint()
          // Runs after the toggle so the forall box recomputes its state from the migration tree
          // as it is after the change.
          forallCheckBox.update()
          forallPanel.repaint()
        }
      }
    })

    // Uses the editor gutter color; paintComponent clears with it and the direction arrow uses a
    // darker shade of it.
    background = EditorColorsUtil.getGlobalOrDefaultColorScheme().getColor(EditorColors.GUTTER_BACKGROUND)
    minimumSize = Dimension(preferredWidth, 0)
  }

  override fun getToolTipText(e: MouseEvent?): String? {
    val e1 = e ?: return null
    val path = getTreePath(e1) ?: return null
    val isCheckBox = getIncludeChangeCheckBox(path)
    // The check box is tested first; a warning on the same row is moved one strip left when a
    // check box exists, so the two do not overlap.
    if (isCheckBox != null && isCheckBox.contains(e1.point)) return isCheckBox.tooltip
    val warning = getWarningIcon(path)
    if (warning != null && warning.contains(e1.point)) return warning.tooltip
    return null
  }

  /**
   * Converts divider y into target tree y by subtracting the offset, e.g. scroll value 40 and
   * viewport 10 px below the divider give offset -30, so divider y 50 becomes tree y 80.
   */
  private fun getTreePath(e: MouseEvent) =
    getTreePathForY(targetTree, e.y - scrollPaneOffset(DbMigrationTreeModel.Side.TARGET))

  private fun getTreePathForY(tree: JTree, y: Int): TreePath? {
    // getClosestPathForLocation returns the nearest row even past the last row, so the bounds
    // check rejects points outside the row; the bottom edge is exclusive.
    val path = tree.getClosestPathForLocation(0, y) ?: return null
    val bounds = tree.getPathBounds(path) ?: return null
    val minY = bounds.y
    val maxY = minY + bounds.height
    return path.takeIf { y < maxY && minY <= y }
  }

  override fun paintComponent(g: Graphics?) {
    // The whole area is cleared by hand, and correspondence is painted before warnings so warnings
    // end up on top.
    val g2d = g as? Graphics2D ?: return
    g2d.background = background
    g2d.clearRect(0, 0, width, height)
    paintCorrespondence(g2d)
    paintWarnings(g2d)
  }

  /**
   * The icon is drawn centered on center, and the hit rectangle is exactly the icon's bounds.
   */
  private abstract class DividerIcon {
    private val x get() = center.x - icon.iconWidth / 2
    private val y get() = center.y - icon.iconHeight / 2
    abstract val center: Point

    abstract val icon: Icon

    abstract val tooltip: String

    fun contains(point: Point): Boolean {
      val rectangle = Rectangle(x, y, icon.iconWidth, icon.iconHeight)
      return rectangle.contains(point)
    }

    fun paint(c: Component, g: Graphics?) {
      icon.paintIcon(c, g, x, y)
    }
  }

  /**
   * Built fresh for each paint or event, so the only lasting state is the node's included flag.
   */
  private inner class IncludeChangeCheckBox(val node: DbMigrationTreeModel.Node, override val center: Point) : DividerIcon() {
    override val icon: Icon
      get() {
        return if (node.included) AllIcons.Diff.GutterCheckBoxSelected else AllIcons.Diff.GutterCheckBox
      }

    override val tooltip: String
      get() = if (node.included) {
        DatabaseBundle.message("migration.window.exclude.action")
      }
      else {
        DatabaseBundle.message("migration.window.include.action")
      }

    fun toggle() {
      node.included = !node.included
      repaintTrees()
    }
  }

  private class WarningIcon(override val center: Point) : DividerIcon() {
    override val icon get() = AllIcons.General.Warning

    override val tooltip get() = DatabaseBundle.message("migration.window.divider.warning")
  }

  private fun paintWarnings(g: Graphics2D) {
    // Only currently shown rows are visited, so getPathForRow is expected to return a path for
    // each.
    for (row in 0 until targetTree.rowCount) {
      val path = targetTree.getPathForRow(row)!!
      getWarningIcon(path)?.paint(this, g)
    }
  }

  private fun getIncludeChangeCheckBox(path: TreePath): IncludeChangeCheckBox? {
    val node = path.last()
    if (!node.containsMapping) return null
    val center = calculateIconCenter(path) ?: return null
    return IncludeChangeCheckBox(node, center)
  }

  /**
   * A warning appears only on a collapsed node with at least one included change among its
   * children.
   */
  private fun containsWarning(path: TreePath): Boolean = targetTree.isCollapsed(path) && path.last().includedChildrenMappingCount > 0

  private fun getWarningIcon(path: TreePath): WarningIcon? {
    if (!containsWarning(path)) return null
    // Example with width 100 and rectWidth 32: a check box center has x 84, and a warning on a
    // node that also has a mapping has x 52.
    val center = calculateIconCenter(path, path.last().containsMapping) ?: return null
    return WarningIcon(center)
  }

  /**
   * y is the row middle in divider coordinates, e.g. bounds y 60, height 20 and offset -30 give 60
   * - 30 + 10 = 40.
   */
  private fun calculateIconCenter(path: TreePath, addOffset: Boolean = false): Point? {
    val nodeBounds = targetTree.nodeBounds(path) ?: return null
    return Point(
      width - rectWidth / 2,
      nodeBounds.run {
        y + scrollPaneOffset(DbMigrationTreeModel.Side.TARGET) + height / 2
      }
    ).apply {
      if (addOffset) this.x -= rectWidth
    }
  }

  private val targetTree get() = diffPanel.targetPresentableTree

  private fun endpoint(mappingItem: DbMigrationTreeModel.MappingItem, side: DbMigrationTreeModel.Side): Point? {
    val tree = diffPanel.getPresentableTree(side)
    val bounds = tree.nodeBounds(mappingItem.path) ?: return null
    // Origin curves start at the left edge, and target curves end at the left edge of the check
    // box strip.
    return Point(
      when (side) {
        DbMigrationTreeModel.Side.ORIGIN -> 0
        DbMigrationTreeModel.Side.TARGET -> width - rectWidth
      },
      bounds.run {
        // middle
        y + height / 2 + scrollPaneOffset(side)
      })
  }

  private fun isNodeVisible(mappingItem: DbMigrationTreeModel.MappingItem, side: DbMigrationTreeModel.Side): Boolean =
    diffPanel.getPresentableTree(side).isVisible(mappingItem.path)

  private fun scrollPaneOffset(side: DbMigrationTreeModel.Side) = scrollOffset(side) + scrollPaneBorderOffset(side)

  /**
   * Vertical distance on screen between the tree viewport and the divider; locationOnScreen needs
   * both components to be showing.
   */
  private fun scrollPaneBorderOffset(side: DbMigrationTreeModel.Side): Int {
    val scrollPane = diffPanel.getScrollPane(side)
    val treeY = scrollPane.viewport.locationOnScreen.y
    val dividerY = locationOnScreen.y
    return treeY - dividerY
  }

  /**
   * Negated because scrolling down moves rows up relative to the viewport.
   */
  private fun scrollOffset(side: DbMigrationTreeModel.Side): Int = -diffPanel.getScrollPane(side).verticalScrollBar.value

  private fun paintCorrespondence(g: Graphics2D) {
    val originHalfCircleRadius = 3
    paintDirectionArrow(g)

    migrationDialog.dividerMapping.forEach { mappingItem: DbMigrationTreeModel.MappingItem ->
      if (!isNodeVisible(mappingItem, DbMigrationTreeModel.Side.TARGET)) return@forEach

      val status = mappingItem.status
      val targetBoxFitsInside = paintCheckBox(g, mappingItem)
      // Curves are drawn only for added or modified items whose origin node is also visible; other
      // statuses get just the box.
      if (isNodeVisible(mappingItem, DbMigrationTreeModel.Side.ORIGIN) && (status == DiffStatus.ADDED || status == DiffStatus.MODIFIED)) {
        g.color = status.borderColor()
        val originEndpoint = endpoint(mappingItem, DbMigrationTreeModel.Side.ORIGIN) ?: return@forEach
        // The origin dot is drawn only when its center is within the panel height, and the curve
        // needs both the dot and the target box on screen.
        val originFitsInside = 0 <= originEndpoint.y && originEndpoint.y < height
        if (originFitsInside) {
          paintOriginHalfCircle(g, originHalfCircleRadius, originEndpoint)
        }
        val targetEndpoint = endpoint(mappingItem, DbMigrationTreeModel.Side.TARGET) ?: return@forEach
        if (originFitsInside && targetBoxFitsInside) {
          connect(g, originHalfCircleRadius, originEndpoint, targetEndpoint)
        }
      }
    }
  }

  private fun paintOriginHalfCircle(g: Graphics2D, originHalfCircleRadius: Int, originEndpoint: Point) {
    g.fillOval(
      originEndpoint.x - originHalfCircleRadius,
      originEndpoint.y - originHalfCircleRadius,
      2 * originHalfCircleRadius, 2 * originHalfCircleRadius)
  }

  private fun connect(g: Graphics2D, originHalfCircleRadius: Int, originEndpoint: Point, targetEndpoint: Point) {
    val oldStroke = g.stroke
    g.stroke = BasicStroke(2f)
    // Control points lie 10% of the width horizontally from each end, so the curve leaves and
    // enters horizontally.
    val ctrlProximity = 0.10 * width // how long end lines that go into current point
    // Starts at the right edge of the origin dot, not its center.
    val originX = originEndpoint.x.toDouble() + originHalfCircleRadius
    val originY = originEndpoint.y.toDouble()
    val targetX = targetEndpoint.x.toDouble()
    val targetY = targetEndpoint.y.toDouble()
    val curve = CubicCurve2D.Double(
      originX, originY,
      originX + ctrlProximity, originY,
      targetX - ctrlProximity, targetY,
      targetX, targetY
    )
    g.draw(curve)
    // Restores the stroke so later drawing, such as other items and warnings, is not two pixels
    // wide.
    g.stroke = oldStroke
  }

  private fun paintCheckBox(g: Graphics2D, mappingItem: DbMigrationTreeModel.MappingItem): Boolean {
    val nodeBounds = targetTree.nodeBounds(mappingItem.path) ?: return false
    val checkBox = getIncludeChangeCheckBox(mappingItem.path) ?: run {
      thisLogger().warn("Check box not found for " + mappingItem.path.last())
      return false
    }
    val boxY = nodeBounds.y + scrollPaneOffset(DbMigrationTreeModel.Side.TARGET)
    // The box is drawn when any part of the row is visible, meaning its top is above the bottom
    // edge and its bottom is not above the top edge.
    if (boxY < height && -nodeBounds.height <= boxY) {
      g.color = mappingItem.status.getBackground()
      val x = width - rectWidth
      val arcRadius = 5
      // Drawing arcRadius past the right edge lets the right rounded corners be clipped, leaving
      // only the left side rounded.
      g.fillRoundRect(x, boxY, rectWidth + arcRadius, nodeBounds.height, 2 * arcRadius, 2 * arcRadius)
      g.color = mappingItem.status.borderColor()
      g.drawRoundRect(x, boxY, rectWidth + arcRadius, nodeBounds.height, 2 * arcRadius, 2 * arcRadius)
      checkBox.paint(this, g)
      return true
    }
    return false
  }

  private fun paintDirectionArrow(g: Graphics2D) {
    val arrowWidth = 4
    val arrowHeight = 6
    // Right-pointing arrow in small units: a shaft 2 units tall and a head 6 units tall, spanning
    // x from -2 to 2.
    val arrowPolygon = Polygon().apply {
      addPoint(-arrowWidth / 2, 1)
      addPoint(0, 1)
      addPoint(0, arrowHeight / 2)
      addPoint(arrowWidth / 2, 0)
      addPoint(0, -arrowHeight / 2)
      addPoint(0, -1)
      addPoint(-arrowWidth / 2, -1)
    }
    val transform = AffineTransform().apply {
      translate(width / 2.0, height / 2.0)
      // Centers the arrow and scales it to span half the panel width and an eighth of its height.
      scale(width / 2.0 / arrowWidth, height / 8.0 / arrowHeight)
    }
    g.color = background.darker()
    g.fill(transform.createTransformedShape(arrowPolygon))
  }

  /**
   * Delegates icon, tooltip, clicks and state updates to SdForallCheckbox against the dialog's
   * migration tree, and takes its center from the divider's forallPanel.
   */
  private class ForallCheckBox(private val diffDivider: DbMigrationDiffDivider) : DividerIcon() {
    override val center: Point
      get() = diffDivider.getForallCheckBoxCenter()
    val checkbox = SdForallCheckbox()
    override val icon: Icon
      get() = checkbox.icon

    override val tooltip: String
      get() = checkbox.tooltip

    fun click() {
      checkbox.click(diffDivider.migrationDialog.migrationTree)
      diffDivider.repaintTrees()
      diffDivider.repaint()
    }

    fun update() = checkbox.update(diffDivider.migrationDialog.migrationTree)
  }
}
