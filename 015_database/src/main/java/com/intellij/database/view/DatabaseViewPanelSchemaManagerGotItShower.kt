package com.intellij.database.view

import com.intellij.ui.GotItTooltip
import java.awt.Point
import java.awt.Rectangle
import javax.swing.tree.TreePath
import kotlin.jvm.functions.Function1

/**
 * Shows the schema manager tooltip for a tree path; the path must not be null.
 */
internal class DatabaseViewPanelSchemaManagerGotItShower(private val panel: DatabaseViewPanel, private val tip: GotItTooltip) : Function1<TreePath?, Void?> {
  override fun invoke(path: TreePath?): Void? {
    val tree = panel.myTree
    // A missing location means the schema control is not laid out, so no scrolling is done.
    val pt = DatabaseViewPanel.Companion.getSchemaControlLocation(path!!, tree)
    if (pt != null) {
      tree.scrollRectToVisible(Rectangle(pt))
    }
    // The tooltip points at the schema control, or at the tree origin when the control has no location
    tip.show(tree) { _, _ -> DatabaseViewPanel.Companion.getSchemaControlLocation(path, tree) ?: Point() }
    return null
  }
}
