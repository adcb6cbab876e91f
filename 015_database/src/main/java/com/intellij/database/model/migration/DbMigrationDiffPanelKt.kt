/*
 * Helpers for the migration diff panel: building each side's header label, creating its grid
 * layout and reading a registry flag that controls whether the diff root element appears in the
 * header or in the trees.
 */
@file:JvmName("DbMigrationDiffPanelKt")

package com.intellij.database.model.migration

import com.intellij.database.DatabaseBundle
import com.intellij.database.model.migration.DbMigrationTreeModel.Side.ORIGIN
import com.intellij.database.model.migration.DbMigrationTreeModel.Side.TARGET
import com.intellij.database.psi.DbPresentationCore
import com.intellij.database.util.QNameUtil
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.uiDesigner.core.GridLayoutManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.ui.JBUI
import java.awt.FlowLayout
import javax.swing.JLabel
import javax.swing.JPanel

/**
 * The header shows the side name, then the element's icon and qualified name only when the trees
 * do not show the root, then the data source's icon and name. The name is greyed when the root is
 * hidden and regular when it is shown.
 */
internal fun createSourceLabel(request: DbMigrationRequest, side: DbMigrationTreeModel.Side): JPanel {
  val element = request.getElement(side)

  val elementLabel = SimpleColoredComponent().also {
    it.icon = DbPresentationCore.getIcon(element)
    it.append(QNameUtil.getQualifiedName(element))
  }

  val dataSource = request.getDataSource(side)
  val dataSourceLabel = SimpleColoredComponent().also {
    it.icon = dataSource.icon
    it.append(dataSource.name, if (showDiffRoot()) SimpleTextAttributes.REGULAR_ATTRIBUTES else SimpleTextAttributes.GRAYED_ATTRIBUTES)
  }

  val layout = FlowLayout(FlowLayout.LEFT)
  return JPanel(layout).apply {
    val sideLabel = when (side) {
      ORIGIN -> DatabaseBundle.message("label.migration.origin")
      TARGET -> DatabaseBundle.message("label.migration.target")
    }

    add(JLabel(sideLabel))
    if (!showDiffRoot()) add(elementLabel)
    add(dataSourceLabel)

    border = JBUI.Borders.empty(5)
  }
}

/**
 * The 3x3 grid covers the row and column indices the diff panel uses, and zero gaps place the
 * divider directly against both scroll panes.
 */
internal fun layout(): GridLayoutManager = GridLayoutManager(3, 3).apply {
  hGap = 0
  vGap = 0
}

/** Whether the diff's trees show its root element (else the side labels name it). */
internal fun showDiffRoot(): Boolean = Registry.`is`("database.schema.diff.show.root", false)
