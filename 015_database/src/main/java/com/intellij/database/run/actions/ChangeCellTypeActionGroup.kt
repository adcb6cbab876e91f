/*
 * Supplies the grid entry that offers type conversions for the selected cell. update hides the
 * entry when there is no grid or no valid selected cell. On the editor toolbar it shows the
 * guessed domain name, and it is a popup group only for MongoDB. actionPerformed opens the
 * children as a speed-search popup. getChildren builds one ChangeCellTypeAction for each registry
 * domain that canConvert accepts, sorted by name, then adds the set-null and clear-cell actions
 * when they are registered.
 */
package com.intellij.database.run.actions

import com.intellij.database.DatabaseDataKeys
import com.intellij.database.Dbms
import com.intellij.database.data.types.domain.Domain
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.DataGridUtil
import com.intellij.database.datagrid.selectedCellRequest
import com.intellij.database.run.ui.findEditMaximized
import com.intellij.database.run.ui.grid.editors.GridCellEditorsUtil
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.roots.ui.configuration.actions.IconWithTextAction
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.util.containers.toArray

import javax.swing.JComponent

internal class ChangeCellTypeActionGroup : ActionGroup(), DumbAware, CustomComponentAction {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    val grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY)
    if (grid == null) {
      e.presentation.setEnabledAndVisible(false)
      return
    }
    val request = grid.selectedCellRequest()
    if (!request.isValid()) {
      e.presentation.setEnabledAndVisible(false)
      return
    }
    e.presentation.setEnabledAndVisible(true)
    val dbms = DataGridUtil.getDbms(grid)
    // On the editor toolbar the label is the guessed current domain; when no domain can be
    // guessed, the entry is hidden even though the selection is valid.
    if (e.place == ActionPlaces.EDITOR_TOOLBAR) {
      val domain = GridCellEditorsUtil.guessDomainForEditing(request)
      if (domain == null) {
        e.presentation.setEnabledAndVisible(false)
      }
      else {
        e.presentation.text = domain.simpleName()
        e.presentation.setIcon(null)
        // The dropdown icon is explicitly kept visible, because clicking the entry opens the list
        // of types.
        e.presentation.putClientProperty(ActionUtil.HIDE_DROPDOWN_ICON, false)
      }
    }
    else {
      // Everywhere except the editor toolbar, the group's template text is shown without an icon.
      e.presentation.setText(templateText)
      e.presentation.setIcon(null)
    }
    // The popup flag is set only for MongoDB, which matches getChildren: it returns children only
    // for that DBMS.
    e.presentation.isPopupGroup = dbms.eq(Dbms.MONGO)
    // With isPerformGroup set, clicking the entry runs actionPerformed rather than only expanding
    // the group.
    e.presentation.isPerformGroup = true
  }

  override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
    return IconWithTextAction.createCustomComponentImpl(this, presentation, place)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val popup = JBPopupFactory.getInstance()
      .createActionGroupPopup(null, this, e.dataContext, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, true)
    // The key holds the component built by createCustomComponent when the entry is shown as a
    // toolbar button; without it, the popup is placed from the data context.
    val button = e.presentation.getClientProperty(CustomComponentAction.COMPONENT_KEY)
    if (button != null) {
      popup.showUnderneathOf(button)
    }
    else {
      popup.showInBestPositionFor(e.dataContext)
    }
  }

  override fun getChildren(e: AnActionEvent?): Array<AnAction> {
    if (e == null) {
      return emptyArray()
    }
    val grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY) ?: return emptyArray()
    val request = grid.selectedCellRequest()
    val dbms = DataGridUtil.getDbms(grid)
    // Children exist only for a valid selected cell in a MongoDB grid; every other case gives an
    // empty list.
    if (!request.isValid() || !dbms.eq(Dbms.MONGO)) {
      return emptyArray()
    }
    val registry = grid.getRegistry()
    val currentDomain = GridCellEditorsUtil.guessDomainForEditing(request)
    // editing happens in an in-place cell editor rather than in the maximized edit view
    val inCellEditor = e.getData(CommonDataKeys.EDITOR) != null && findEditMaximized(e.dataContext) == null
    val value = request.getValue()
    val actionManager = ActionManager.getInstance()
    return registry.domains
      .mapNotNullTo(mutableListOf<AnAction>()) {
        // Domains that canConvert rejects return null and are dropped by mapNotNullTo.
        if (canConvert(grid, currentDomain, it!!, value, inCellEditor)) ChangeCellTypeAction(grid, it) else null
      }
      .also { it.sortBy { action -> (action as ChangeCellTypeAction).domain.simpleName() } }
      .also { it.add(actionManager.getAction("Console.TableResult.SetNull.Fallback") ?: return@also) }
      .also { it.add(actionManager.getAction("Console.TableResult.ClearCell") ?: return@also) }
      .toArray(emptyArray())
  }

  // Outside a cell editor, domains that would leave the current value unchanged are not offered
  private fun canConvert(grid: DataGrid, currentDomain: Domain?, newDomain: Domain, value: Any?, inCellEditor: Boolean): Boolean {
    // A domain qualifies only when it has an editor factory; inside a cell editor, every such
    // domain is offered. The != true check also offers the domain when there is no current domain
    // or no conversion helper, because the result is then null.
    return grid.getFactoryProvider()?.getEditorFactory(grid, newDomain) != null &&
           (inCellEditor || currentDomain?.typeConversionHelper?.willConvertedValueStayTheSame(newDomain, value) != true)
  }
}
