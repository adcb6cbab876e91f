/*
 * Builds a one-row Swing panel that starts a connection test when its link is clicked and shows
 * the latest result as an icon and a gray clickable label with the database name and exact
 * version. The constructor builds the row, keeps the icon and label created inside the DSL, then
 * calls update with the current test info. Each later result goes through update, which also opens
 * the details popup whenever the info carries a status.
 */
package com.intellij.database.dataSource.ui

import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.database.dataSource.DataSourceConfigurable
import com.intellij.database.util.Version
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.labels.LinkLabel
import com.intellij.ui.components.labels.LinkListener
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.text.nullize
import com.intellij.util.ui.JBUI
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JLabel
import kotlinx.coroutines.launch

class DataSourceTestConnectionComponent(val configurable: DataSourceConfigurable) {
  val component: JComponent
  private val statusIcon: JLabel
  private val statusText: LinkLabel<Any>

  init {
    // The DSL creates these labels inside its lambda, so they are held in locals and copied into
    // the vals after panel returns; the !! relies on the row builder having run by then.
    var iconLbl: JLabel? = null
    var statusLbl: LinkLabel<Any>? = null
    component = panel {
      row {
        link(DatabaseBundle.message("DataSourceTestConnectionPanel.test.connection")) {
          // Passes the modality state current at click time into the coroutine's context.
          configurable.coroutineScope.launch(ModalityState.defaultModalityState().asContextElement()) {
             configurable.testConnectionManager.testConnection(null, true)
          }
        }.gap(RightGap.SMALL)
        iconLbl = icon(AllIcons.RunConfigurations.TestPassed).gap(RightGap.SMALL).component
        // The click handler reads the info getter at click time, so it shows the latest result,
        // not the one from construction.
        statusLbl = cell(GrayLabel("", null) { _, _ -> showDetails(info) }).component
        val group = DefaultActionGroup()
        // The toolbar stays empty when the controller returns no reset action.
        configurable.controller.createResetAction(configurable)?.let { group.add(it) }
        val toolbar = ActionManager.getInstance().createActionToolbar("toolbar", group, true)
          .apply { setMiniMode(true); setTargetComponent(configurable.preferredFocusedComponent) }
        cell(toolbar.component).align(AlignX.RIGHT)
      }
    }
    component.border = DriverInstantiateComponent.topPanelBorder
    statusIcon = iconLbl!!
    statusText = statusLbl!!
    update(info)
  }

  /**
   * The manager is asked again on every access.
   */
  private val info get() = configurable.testConnectionManager.getInfo(null)

  private fun showDetails(info: DataSourceTestConnectionManager.TestInfo) {
    configurable.testConnectionManager.showDetails(RelativePoint.getNorthWestOf(statusText), info)
  }

  fun update(info: DataSourceTestConnectionManager.TestInfo) {
    val dbi = configurable.databaseInfo
    statusIcon.icon = info.icon
    // for an unknown DBMS prefer the reported database product name
    val name = (if (dbi.dbms == Dbms.UNKNOWN || dbi.dbms == null) dbi.databaseVersion.name.nullize() else null) ?: dbi.dbms?.displayName ?: ""
    // Version.ZERO counts as no version, so the text becomes the name and a trailing space.
    val version = dbi.exactVersion.takeIf { it != Version.ZERO } ?: ""
    statusText.text = "$name $version"
    // No popup is opened in unit test mode.
    if (info.status != null && !ApplicationManager.getApplication().isUnitTestMode) showDetails(info)
  }

  /**
   * A link label drawn in the disabled foreground that turns to the normal foreground on hover;
   * the active and visited states reuse the normal color.
   */
  class GrayLabel(text: String?, icon: Icon?, aListener: LinkListener<Any>?) : LinkLabel<Any>(text, icon, aListener) {
    init {
      isFocusable = true
    }

    override fun getActive() = normal

    override fun getNormal() = JBUI.CurrentTheme.Label.disabledForeground(false)

    override fun getHover() = JBUI.CurrentTheme.Label.foreground()

    override fun getVisited() = normal
  }
}
