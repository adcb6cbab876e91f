/*
 * Defines the database explorer actions that edit the forest of folders and data sources: creating
 * a folder, shifting nodes among siblings or between levels, and moving nodes to the top level.
 * Both update and actionPerformed first classify where the action was invoked into a Place and
 * build a Selection from the selected tree nodes. update combines the shared checks with the
 * subclass's checkApplicability to set visibility and enabled state. actionPerformed repeats the
 * place, selection and applicability checks before calling performAction. The forest is looked up
 * from the project's DvForestService on each use.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.DatabaseBundle
import com.intellij.database.actions.ActionStatus
import com.intellij.database.explorer.DatabaseExplorerFlags
import com.intellij.database.explorer.forest.DvArm
import com.intellij.database.explorer.forest.DvFolder
import com.intellij.database.explorer.forest.DvForestService
import com.intellij.database.explorer.forest.DvNiceFolder
import com.intellij.database.explorer.forest.ShiftDirection
import com.intellij.database.model.basic.BasicUniqueBush
import com.intellij.database.util.common.BooleanFun
import com.intellij.database.view.DataSourceNode
import com.intellij.database.view.fromDatabaseTree
import com.intellij.database.view.project
import com.intellij.database.view.selectedNodes
import com.intellij.database.view.selectedTreeNodeRanks
import com.intellij.ide.actions.NonTrivialActionGroup
import com.intellij.ide.ui.newItemPopup.NewItemPopupUtil
import com.intellij.ide.ui.newItemPopup.NewItemSimplePopupPanel
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project

import java.awt.event.InputEvent

internal sealed class DvForestAction : DumbAwareAction() {
  /**
   * Local places act on the tree selection; global places enable the action without looking at it.
   */
  enum class Place(val local: Boolean) {
    placeUnknown(false),
    placeFindAction(false),
    placeMainMenu(false),
    placeToolbar(false),
    placeContextMenu(true),
    placeKeyboard(true),
    ;

    val global get() = !local
  }

  final override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  /**
   * Text is adjusted only for visible results, so a hidden action keeps its previous presentation
   * text.
   */
  final override fun update(e: AnActionEvent) {
    val place = determinePlace(e)
    val status: ActionStatus = checkActionStatus(e, place)
    val presentation = e.getPresentation()
    if (status.visible) adjustPresentation(place, presentation)
    presentation.setVisible(status.visible)
    presentation.setEnabled(status.enabled)
  }

  /**
   * Every known global place returns ENABLED at once. placeUnknown is also global, but it falls
   * through and is HIDDEN unless the data context comes from the database tree.
   */
  private fun checkActionStatus(e: AnActionEvent, place: Place): ActionStatus {
    if (place.global && place != Place.placeUnknown) return ActionStatus.ENABLED

    val dc = e.dataContext
    return if (dc.fromDatabaseTree()) {
      checkAvailability(dc, place)
    }
    else {
      ActionStatus.HIDDEN
    }
  }

  /**
   * Exact place names are tested first, then the toolbar suffix, then the "Popup" substring, so a
   * place ending in "DatabaseViewToolbar" that also contains "Popup" counts as the toolbar.
   */
  private fun determinePlace(e: AnActionEvent): Place {
    return when {
      e.place == "GoToAction" -> Place.placeFindAction
      e.place == "MainMenu" -> Place.placeMainMenu
      e.place == "keyboard shortcut" -> Place.placeKeyboard
      e.place.endsWith("DatabaseViewToolbar") -> Place.placeToolbar
      e.place.contains("Popup") -> Place.placeContextMenu
      else -> Place.placeUnknown
    }
  }

  /**
   * An empty selection is enabled at any known place. A selection with neither folders nor data
   * sources, or with any other node, is hidden. Only the remaining selections reach the subclass.
   */
  protected fun checkAvailability(dc: DataContext, place: Place): ActionStatus {
    val project = dc.project ?: return ActionStatus.HIDDEN
    val selection = determineSelection(project, dc)
    return when {
      selection.isEmpty && place != Place.placeUnknown -> ActionStatus.ENABLED
      // only folders and data sources can be handled
      !selection.hasFolders && !selection.hasDataSources || selection.other -> ActionStatus.HIDDEN
      else -> checkApplicability(project, place, selection)
    }
  }

  /**
   * No-op by default; called only when the action will be visible.
   */
  protected open fun adjustPresentation(place: Place, presentation: Presentation) {}

  /**
   * Goes straight to the subclass's checkApplicability, so checkAvailability's folder and
   * data-source filter is not applied here.
   */
  final override fun actionPerformed(e: AnActionEvent) {
    val place = determinePlace(e)
    val project = e.project ?: return

    val dc = e.dataContext
    when {
      // Continues for any known place, or for an unknown place whose context is the database tree.
      place != Place.placeUnknown || dc.fromDatabaseTree() -> {}
      else -> return
    }

    val selection = determineSelection(project, dc)
    when (checkApplicability(project, place, selection).enabled) {
      true -> performAction(project, selection, dc, place)
      false -> return
    }
  }

  /**
   * A folder is its own arm. A data source adds its forest bush reference as the arm, and is
   * skipped entirely when the forest has no reference, counting as neither a data source nor
   * other. Arms keep the selection order.
   */
  protected fun determineSelection(project: Project, dc: DataContext): Selection {
    val forest = forest(project)
    val arms = mutableListOf<DvArm>()
    val folders = mutableListOf<DvNiceFolder>()
    val dataSources = mutableListOf<DataSourceNode>()
    var other = false
    for (node in dc.selectedNodes) {
      when (node) {
        is DvNiceFolder -> {
          folders += node
          arms += node
        }
        is DataSourceNode -> {
          val bushRef = forest.getBushRef(node as BasicUniqueBush)
          when {
            bushRef != null -> {
              dataSources += node
              arms += bushRef
            }
            else -> {}
          }
        }
        else -> other = true
      }
    }
    return Selection(project, arms, folders, dataSources, other)
  }

  abstract fun checkApplicability(project: Project, place: Place, selection: Selection): ActionStatus

  abstract fun performAction(project: Project, selection: Selection, dc: DataContext, place: Place)

  data class Selection(val project: Project,
                       val arms: List<DvArm>,
                       val folders: Collection<DvNiceFolder>,
                       val dataSources: Collection<DataSourceNode>,
                       val other: Boolean) {
    val hasArms get() = arms.isNotEmpty()
    val hasFolders get() = folders.isNotEmpty()
    val hasDataSources get() = dataSources.isNotEmpty()
    // Folders and data sources both feed arms, so checking arms is enough; a selection holding
    // only unregistered data sources is empty.
    val isEmpty get() = arms.isEmpty() && !other

    // Returns null when arms is empty or the arms have more than one distinct parent. For example,
    // two folders under the root give the root, while one under the root and one under folder F
    // give null.
    fun findSingleParent(): DvFolder? = arms.asSequence().map(DvArm::parent).distinct().singleOrNull()

    // Builds text such as "2 folders and 1 data sources", or "nothing" when empty. A selection
    // holding only other nodes gives an empty string.
    override fun toString() = buildString {
      if (hasFolders) {
        append(folders.size).append(" folders")
      }

      if (hasFolders && hasDataSources) {
        append(" and ")
      }

      if (hasDataSources) {
        append(dataSources.size).append(" data sources")
      }

      if (isEmpty) {
        append("nothing")
      }
    }
  }

  /**
   * Shown only when the selected ranks are TL_FOLDER and/or TL_ROOT and nothing else. For
   * {TL_FOLDER, TL_ROOT}, m=2 and n=2, so it is shown; for {TL_FOLDER, some other rank}, m=1 and
   * n=2, so it is hidden.
   */
  class ShiftGroup : NonTrivialActionGroup(), DumbAware {
    override fun update(e: AnActionEvent) {
      super.update(e)
      val p = e.presentation
      // Keeps the base class's decision to hide the group.
      when (p.isVisible) {
        true -> {}
        false -> return
      }

      val dataContext = e.dataContext
      val ranks = dataContext.selectedTreeNodeRanks
      val m = BooleanFun.countTrues(ranks.contains(DvTreeNodeRank.TL_FOLDER),
                                    ranks.contains(DvTreeNodeRank.TL_ROOT))
      val n = ranks.size
      p.setEnabledAndVisible(m >= 1 && n == m)
    }
  }

  class CreateNewFolder : DvForestAction() {
    /**
     * Global places always allow creation. Local places require at most one folder and no data
     * sources or other nodes.
     */
    override fun checkApplicability(project: Project, place: Place, selection: Selection): ActionStatus {
      val ok = when {
        place.global -> true
        else -> selection.folders.size <= 1 && !selection.hasDataSources && !selection.other
      }
      return if (ok) ActionStatus.ENABLED else ActionStatus.DISABLED
    }

    /**
     * The when covers every Place, so adding a Place value forces a text choice here.
     */
    override fun adjustPresentation(place: Place, presentation: Presentation) {
      val s = when (place) {
        Place.placeContextMenu,
        Place.placeToolbar,
        Place.placeMainMenu -> DatabaseBundle.message("action.DatabaseView.CreateNewFolder.textInsideGroupNew")
        Place.placeFindAction -> DatabaseBundle.message("action.DatabaseView.CreateNewFolder.textInsideFindAction")
        Place.placeUnknown,
        Place.placeKeyboard -> DatabaseBundle.message("action.DatabaseView.CreateNewFolder.text")
      }
      presentation.setText(s)
    }

    override fun performAction(project: Project, selection: Selection, dc: DataContext, place: Place) {
      // Toolbar and main menu always create at the root. Other places use the first selected
      // folder; from Find Action, several folders may be selected.
      val parentFolder = when (place) {
        Place.placeContextMenu,
        Place.placeFindAction,
        Place.placeKeyboard ->
          when {
            selection.hasFolders -> selection.folders.firstOrNull()
            else -> null
          }
        else -> null
      }

      val newNameLemma = "New Folder"
      var newName = newNameLemma
      val theParentFolder = parentFolder ?: forest(project).root
      val siblingNames = theParentFolder.innerFolders.asSequence().map(DvNiceFolder::name).toSet()
      // pick the first name not taken by a sibling folder
      var i = 0
      // With siblings "New Folder" and "New Folder 1", i reaches 2 and the name becomes "New
      // Folder 2".
      while (newName in siblingNames) {
        i++
        newName = newNameLemma + " " + i
      }

      val contentPanel = NewItemSimplePopupPanel(true)
      val nameField = contentPanel.getTextField()
      nameField.setText(newName)
      nameField.selectAll()
      val title = DatabaseBundle.message("forest.dialog.createNewFolder.title")
      val popup = NewItemPopupUtil.createNewItemPopup(title, contentPanel, nameField)
      // The typed name is trimmed and the popup closes before the command runs; empty or duplicate
      // names are not checked here.
      contentPanel.setApplyAction { e: InputEvent? ->
        val name = nameField.getText().trim()
        popup.closeOk(e)

        DvCreateFolderCommand(project, theParentFolder, name).doIt()
      }
      popup.showInBestPositionFor(dc)
    }
  }

  sealed class ForestNodeShiftAction(val direction: ShiftDirection) : DvForestAction() {

    /**
     * Returns false when the structure service has not been created yet, so sibling shifts stay
     * hidden until it exists and its options turn off forest sorting.
     */
    private fun allowManualOrder(project: Project): Boolean {
      val structureService = project.getServiceIfCreated(DvTreeStructureService::class.java) ?: return false
      return !structureService.getContext().vo.sortForest
    }

    /**
     * Checks run in order: level shifts need the quick-move flag, sibling shifts need manual
     * ordering, empty or mixed-with-other selections are hidden, and only then is the shift itself
     * tested.
     */
    override fun checkApplicability(project: Project, place: Place, selection: Selection): ActionStatus {
      return when {
        (direction == ShiftDirection.shiftLevelUp || direction == ShiftDirection.shiftLevelDown) && !quickMoveEnabled -> ActionStatus.HIDDEN
        (direction == ShiftDirection.shiftSiblingsUp || direction == ShiftDirection.shiftSiblingsDown) && !allowManualOrder(project) -> ActionStatus.HIDDEN
        selection.isEmpty || selection.other -> ActionStatus.HIDDEN
        checkShiftApplicability(selection) -> ActionStatus.ENABLED
        else -> ActionStatus.DISABLED
      }
    }

    /**
     * Requires one common parent and a selection of only folders or only data sources; a mixed
     * selection returns false.
     */
    private fun checkShiftApplicability(selection: Selection): Boolean {
      if (selection.findSingleParent() == null) return false
      val fs = selection.hasFolders
      val ds = selection.hasDataSources
      val actionService = selection.project.service<DvForestActionService>()
      return fs && !ds && actionService.canShiftFolders(selection.folders, direction) ||
             ds && !fs && actionService.canShiftDataSources(selection.dataSources, direction)
    }

    override fun performAction(project: Project, selection: Selection, dc: DataContext, place: Place) {
      // Rechecks because the selection may have changed since update.
      if (!checkShiftApplicability(selection)) return

      val forestActionService = project.service<DvForestActionService>()
      try {
        when {
          selection.hasFolders -> forestActionService.shiftFolders(selection.folders, direction)
          selection.hasDataSources -> forestActionService.shiftDataSources(selection.dataSources, direction)
          else -> {}
        }
      }
      catch (e: Exception) {
        ourLog.debug("Cannot shift $selection $direction", e)
      }
    }
  }

  /**
   * Up and down reorder siblings; left moves one level up and right one level down.
   */
  class ForestNodeShiftUpAction : ForestNodeShiftAction(ShiftDirection.shiftSiblingsUp)
  class ForestNodeShiftDownAction : ForestNodeShiftAction(ShiftDirection.shiftSiblingsDown)
  class ForestNodeShiftLeftAction : ForestNodeShiftAction(ShiftDirection.shiftLevelUp)
  class ForestNodeShiftRightAction : ForestNodeShiftAction(ShiftDirection.shiftLevelDown)

  class ForestNodeMoveToTheTopLevelAction : DvForestAction() {
    override fun checkApplicability(project: Project, place: Place, selection: Selection): ActionStatus {
      if (!selection.hasArms) return ActionStatus.HIDDEN

      // Enabled when at least one arm sits inside a nice folder; performAction then moves every
      // selected arm to the root, including arms already there.
      val yes = selection.arms.any { it.parent is DvNiceFolder }
      return if (yes) ActionStatus.ENABLED else ActionStatus.DISABLED
    }

    override fun performAction(project: Project, selection: Selection, dc: DataContext, place: Place) {
      val theRootFolder = forest(project).root
      DvMoveArmsToFolder(project, selection.arms, theRootFolder).doIt()
    }
  }

  private companion object {
    /**
     * Read on every access rather than cached.
     */
    val quickMoveEnabled get() = DatabaseExplorerFlags.niceFoldersQuickMoveEnabled()

    @JvmStatic
    val ourLog = Logger.getInstance(DvForestAction::class.java)
  }

  protected fun forest(project: Project) = project.service<DvForestService>().getForest()
}
