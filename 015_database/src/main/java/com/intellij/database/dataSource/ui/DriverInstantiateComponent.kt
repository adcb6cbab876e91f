/*
 * Builds a one-row strip for a driver configurable: a link that creates a data source from the
 * configurable's target and hands it to the controller, and a right-aligned mini toolbar holding
 * the controller's reset action when one is supplied. The panel gets the shared top border, which
 * draws a one-pixel contrast line above the row.
 */
package com.intellij.database.dataSource.ui

import com.intellij.database.DatabaseBundle
import com.intellij.database.dataSource.DatabaseDriverImpl
import com.intellij.database.view.ui.DatabaseDriverConfigurable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.IntelliJSpacingConfiguration
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import javax.swing.JComponent
import javax.swing.border.Border

class DriverInstantiateComponent(configurable: DatabaseDriverConfigurable) {
  val component: JComponent = panel {
    row {
      link(DatabaseBundle.message("link.label.create.data.source")) {
        // The controller's onCreated receives the new data source; both null arguments are passed
        // as they stand.
        configurable.controller.onCreated(configurable.target.createDataSource(null), null)
      }
      val group: DefaultActionGroup = DefaultActionGroup()
      val action: AnAction? = configurable.controller.createResetAction(configurable)
      // With no reset action the toolbar is still added, just with an empty group.
      if (action != null) group.add(action)
      val toolbar = ActionManager.getInstance().createActionToolbar("toolbar", group, true)
      toolbar.setMiniMode(true)
      toolbar.targetComponent = toolbar.component
      cell(toolbar.component)
        .align(AlignX.RIGHT)
    }
  }.also {
    it.border = topPanelBorder
  }

  companion object {
    /**
     * Vertical inset is 8 minus the DSL vertical component gap (a gap of 4 leaves 4), horizontal
     * inset is 10, and the line is drawn on the top edge only.
     */
    val topPanelBorder: Border = JBUI.Borders.merge(JBUI.Borders.empty(8 - IntelliJSpacingConfiguration().verticalComponentGap, 10),
                                                    JBUI.Borders.customLine(UIUtil.CONTRAST_BORDER_COLOR, 1, 0, 0, 0),
                                                    true)
  }
}
