/*
 * Builds a non-modal debug dialog with four tabs for inspecting and adjusting a project's database
 * explorer tree. The Forest tab lists the forest's folders depth-first and shows the arms of the
 * selected folder. The Layers tab reads and writes the selected layer definitions through
 * DvTreeStructureService. The Serialization tab shows the forest's exported state and counts of
 * folders, bushes and data sources, and the Problems tab runs the forest service's self-inspection
 * and can trigger recovery. Components are built in init and the first two tabs are filled by
 * setup() when doIt() shows the dialog, while the last two load on first activation.
 */
package com.intellij.database.explorer.internals

import com.intellij.database.BasicModelRegistry
import com.intellij.database.actions.diagnostic.DatabaseTreeTweakAction
import com.intellij.database.explorer.forest.DvArm
import com.intellij.database.explorer.forest.DvBushRef
import com.intellij.database.explorer.forest.DvFolder
import com.intellij.database.explorer.forest.DvForestGartner
import com.intellij.database.explorer.forest.DvForestService
import com.intellij.database.explorer.structure.DvTreeLayerDef
import com.intellij.database.explorer.structure.DvTreeStructureService
import com.intellij.database.explorer.structure.DvViewOptionsFun
import com.intellij.database.view.DataSourceNode
import com.intellij.database.view.DatabaseView
import com.intellij.database.view.DatabaseViewService
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.observable.util.onceWhenFocusGained
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBTabbedPane
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.IntelliJSpacingConfiguration
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.gridLayout.UnscaledGaps

import java.awt.Font
import java.util.EnumMap
import java.util.EnumSet
import java.util.HashSet

import javax.swing.AbstractListModel
import javax.swing.JButton
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.JTabbedPane

import kotlin.math.min

/**
 * Holds all Swing components of the dialog. It is registered with the DialogBuilder as a
 * disposable, and dispose() hides and empties the tabbed pane.
 */
internal class DatabaseTreeTweakDialog(private val project: Project) : Disposable {
  /**
   * Pairs a layer definition with its checkbox cell, so setupLayers() and apply() can move state
   * between the service and the checkboxes.
   */
  private class LayerRow(val def: DvTreeLayerDef, checkBox: Cell<JBCheckBox>) {
    @Suppress("UNCHECKED_CAST")
    val checkBox: Cell<JBCheckBox> = checkBox
  }

  private val allDefs = DvTreeLayerDef.entries
  private val service = project.service<DvTreeStructureService>()
  /**
   * Only definitions that are keys of this map get an enabled checkbox; the others still get a row
   * and a LayerRow entry.
   */
  private val storeyLayers = service.allStoreyLayers

  private lateinit var folderList: JBList<FolderItem>
  private lateinit var folderContentList: JBList<ArmItem>

  private val foldersListModel = SimpleListModel<FolderItem>()
  private val folderContentListModel = SimpleListModel<ArmItem>()
  /**
   * Result of the last selfInspect() call; it stays empty until collectProblems() first runs.
   */
  private var problems: List<DvForestService.Problem> = emptyList()

  private val forestService = project.service<DvForestService>()
  private val forest = forestService.forest

  private val layerRows: Map<DvTreeLayerDef, LayerRow>
  private val mainPane: JTabbedPane
  private val applyButton: JButton
  private val topPanelOfForest: DialogPanel
  private val topPanelOfLayers: DialogPanel
  private val topPanelOfSerialization: DialogPanel
  private val topPanelOfProblems: DialogPanel

  private lateinit var forestTextArea: JBTextArea
  private lateinit var statsTextField: JBTextField
  private var forestData: String? = null
  private lateinit var problemsTextArea: JBTextArea
  private lateinit var problemsFixButton: JButton
  // 0 - no grouping, 1 - by type, 2 - by node
  private var problemsGroupBy: Byte = 0

  init {
    // These locals are filled from inside the panel DSL lambdas and copied into the vals at the
    // end of init, because a val cannot be assigned from a lambda. The checkbox listeners read
    // applyButton through ?. since it is still null while the layer rows are being built.
    val layerRows = EnumMap<DvTreeLayerDef, LayerRow>(DvTreeLayerDef::class.java)
    var applyButton: JButton? = null
    folderList = JBList(foldersListModel).apply {
      setEmptyText("No folders")
      // Each selection change rebuilds the right-hand list from the newly selected folder.
      addListSelectionListener { showSelectedFolderContent() }
    }
    folderContentList = JBList(folderContentListModel).apply {
      setEmptyText("")
    }
    val pane: JSplitPane = JSplitPane(JSplitPane.HORIZONTAL_SPLIT, JScrollPane(folderList), JScrollPane(folderContentList)).apply {
      setResizeWeight(0.5)
    }
    topPanelOfForest = panel {
      row {
        cell(pane).align(Align.FILL)
        resizableRow()
      }
    }

    topPanelOfLayers = panel {
      // The row labels form a level column: "#" as the header, "0" for the root, then each
      // definition's own level.
      row("#") {
        layout(RowLayout.PARENT_GRID)
        label("Layer")
      }
      separator()
      row("0") {
        layout(RowLayout.PARENT_GRID)
        label("Root").customize(UnscaledGaps(left = IntelliJSpacingConfiguration().horizontalIndent))
      }
      allDefs.forEach { def ->
        row(def.level.toString()) {
          layout(RowLayout.PARENT_GRID)
          checkBox(def.displayName).apply {
            enabled(storeyLayers.keys.contains(def))
          }.onChanged { applyButton?.isEnabled = true }.also {
            // Any checkbox change enables Apply, and apply() disables it again once the layers are
            // pushed to the service.
            layerRows[def] = LayerRow(def, it)
          }
        }
      }
      separator()
      row {
        button("Apply Layers") { apply() }.also {
          applyButton = it.component
        }
      }
    }

    topPanelOfSerialization = panel {
      row {
        textArea().align(Align.FILL).applyToComponent {
          forestTextArea = this
          isEditable = false
          lineWrap = false
          rows = 15
          columns = 60
          font = Font(Font.MONOSPACED, 0, font.size)
          // The first focus gain also fills the tab, in addition to the first activation of tab 2,
          // so setupSerialization() may run twice.
          onceWhenFocusGained { setupSerialization() }
        }
        resizableRow()
      }
      row {
        textField().align(AlignX.FILL).applyToComponent {
          statsTextField = this
          isEditable = false
        }
      }
      row {
        button("Reimport All DS") { reimportAllDS() }
      }
    }

    topPanelOfProblems = panel {
      row {
        panel {
          buttonsGroup {
            row {
              @Suppress("DialogTitleCapitalization")
              label("Group:")
              // onChanged fires for the button being turned off as well, so the isSelected check
              // keeps the deselected mode from being applied.
              radioButton("no").selected(true).onChanged {
                if (it.isSelected) switchProblemGrouping(0)
              }
              radioButton("by type").onChanged {
                if (it.isSelected) switchProblemGrouping(1)
              }
              radioButton("by node").onChanged {
                if (it.isSelected) switchProblemGrouping(2)
              }
            }
          }
        }
        button("Refresh") { collectProblems() }.align(AlignX.RIGHT)
      }
      row {
        textArea().align(Align.FILL).applyToComponent {
          isEditable = false
          lineWrap = false
          font = Font(Font.MONOSPACED, 0, font.size)
        }.also { problemsTextArea = it.component }
        resizableRow()
      }
      row {
        // Recover starts disabled; collectProblems() enables it only when the inspection returned
        // at least one problem.
        button("Recover") { recoverProblems() }
          .enabled(false)
          .align(AlignX.RIGHT)
          .let { problemsFixButton = it.component }
      }
    }

    mainPane = JBTabbedPane().apply {
      font = font.deriveFont(Font.BOLD)
      addTab("Forest", topPanelOfForest)
      setMnemonicAt(0, 0x46)
      addTab("Layers", topPanelOfLayers)
      setMnemonicAt(1, 0x4c)
      addTab("Serialization", topPanelOfSerialization)
      setMnemonicAt(2, 0x53)
      addTab("Problems", topPanelOfProblems)
      setMnemonicAt(3, 0x50)
      // Indices 2 and 3 are Serialization and Problems, following the addTab order above;
      // reordering the tabs means updating these.
      onceWhenTabActivated(2) { setupSerialization() }
      onceWhenTabActivated(3) { collectProblems() }
    }
    this.layerRows = layerRows
    // The !! holds because panel {} runs its builder lambda immediately, so the Apply button
    // exists by this point.
    this.applyButton = applyButton!!
  }

  /**
   * Registers a ChangeListener built from this pane, the tab index and the callback.
   */
  fun JTabbedPane.onceWhenTabActivated(tabIndex: Int, listener: () -> Unit) {
    addChangeListener(DatabaseTreeTweakDialogOnceWhenTabActivatedClosure(this, tabIndex, listener))
  }

  /**
   * Builds the dialog without default actions and with its size remembered under the action's
   * class name. It ties this object's disposal to the dialog and fills the Forest and Layers tabs
   * before showing the dialog non-modally.
   */
  fun doIt() {
    val dia = DialogBuilder(project).apply {
      setTitle("Database Explorer Tree Debug")
      setCenterPanel(mainPane)
      setPreferredFocusComponent(mainPane)
      addDisposable(this@DatabaseTreeTweakDialog)
      setDimensionServiceKey(DatabaseTreeTweakAction::class.java.simpleName)
      removeAllActions()
    }
    setup()
    dia.showNotModal()
  }

  private fun setup() {
    setupForest()
    setupLayers()
  }

  private fun setupForest() {
    // Depth-first order makes the level-based indentation in FolderItem read as a tree.
    val allFolderItems = forest.foldersTree
      .traverseDepthFirst()
      .asSequence()
      .map { FolderItem(it) }
      .toList()
    foldersListModel.replaceAll(allFolderItems)
    // Selecting index 0 fires the listener, which shows that folder's content. The explicit call
    // below still matters for an empty forest, where it clears the right-hand list.
    if (allFolderItems.isNotEmpty()) {
      folderList.selectedIndex = 0
    }
    showSelectedFolderContent()
  }

  private fun showSelectedFolderContent() {
    val selectedFolderIndex = folderList.selectedIndex
    // selectedIndex is -1 when nothing is selected.
    if (selectedFolderIndex < 0) {
      folderContentListModel.clear()
      return
    }
    val selectedFolder = foldersListModel.getElementAt(selectedFolderIndex).folder
    // Each inner child of the folder, folder or bush reference, becomes one ArmItem row.
    val armItems = selectedFolder.innerChildren.map(DatabaseTreeTweakDialogShowSelectedFolderContentArmItemsClosure).toList()
    folderContentListModel.replaceAll(armItems)
  }

  private fun setupLayers() {
    val selectedDefs = service.selectedLayerDefs
    layerRows.values.forEach { it.checkBox.selected(selectedDefs.contains(it.def)) }
  }

  private fun apply() {
    // Collects the checked definitions. Disabled checkboxes count too if they were selected by
    // setupLayers().
    val newSelectedDefs = EnumSet.noneOf(DvTreeLayerDef::class.java)!!
    layerRows.values.forEach {
      if (it.checkBox.component.isSelected) {
        newSelectedDefs.add(it.def)
      }
    }
    val viewOptions = DvViewOptionsFun.getDatabaseMutableViewOptions(project)
    // For each definition tied to a view option, the option is set to whether that layer is
    // checked, and it is written only when it differs.
    layerRows.values.forEach {
      it.def.dependOnOption?.let { dep ->
        val checked = newSelectedDefs.contains(it.def)
        if (viewOptions.get(dep) != checked) {
          viewOptions.set(dep, checked)
        }
      }
    }
    applyButton.isEnabled = false
    service.setupLayers(newSelectedDefs)
    DatabaseView.refreshViewNicely(project)
    // Re-reads the forest and the service's layer selection, so the dialog shows what the service
    // now holds rather than the raw checkbox state.
    setup()
  }

  private fun setupSerialization() {
    showSerialization()
    showStats()
  }

  private fun showSerialization() {
    // DvForestGartner writes the forest state into the builder, and caret 0 scrolls the text area
    // back to the top.
    val gartner = DvForestGartner(forest)
    val b = StringBuilder()
    gartner.exportState(b)
    forestTextArea.text = b.toString()
    forestTextArea.caretPosition = 0
  }

  private fun showStats() {
    var cntOfFolders = 0
    var cntOfBrokenBushes = 0
    val dataSourcesInFolders = HashSet<DataSourceNode>()
    // The forest is walked inside readTree. A valid bush reference counts its bush as a
    // DataSourceNode, and an invalid one counts as broken. The set counts a data source referenced
    // from two folders only once.
    forest.readTree {
      val allFolders = forest.root.traversFolders()
      allFolders.forEach { f ->
        f.innerBushRefList.forEach { r ->
          val node = if (r.isValid) r.bush as DataSourceNode else null
          if (node != null) {
            dataSourcesInFolders.add(node)
          }
          else {
            cntOfBrokenBushes++
          }
        }
        cntOfFolders++
      }
    }

    val mr = BasicModelRegistry.instance()
    val allDataSources = mr.listDataSourceNodesForProject(project).toList()
    val cntOfAllDataSources = allDataSources.size
    val cntOfDataSourcesInFolders = dataSourcesInFolders.size
    // Forgotten data sources are the project's data sources not referenced from any folder; with 5
    // data sources and 3 distinct ones in folders, 2 are forgotten.
    val cntOfForgottenDataSources = (allDataSources - dataSourcesInFolders).size

    @NlsSafe val str = "Folders $cntOfFolders, Data Sources $cntOfAllDataSources, In folders $cntOfDataSourcesInFolders, Broken Bushes $cntOfBrokenBushes, Forgotten $cntOfForgottenDataSources"
    statsTextField.text = str
    statsTextField.caretPosition = 0
  }

  private fun collectProblems() {
    val forestService = project.service<DvForestService>()
    problems = forestService.selfInspect()
    showProblems()
    problemsFixButton.isEnabled = problems.isNotEmpty()
  }

  private fun switchProblemGrouping(by: Byte) {
    // Re-selecting the current mode does not re-render.
    if (problemsGroupBy == by) return
    problemsGroupBy = by
    showProblems()
  }

  private fun showProblems() {
    val b = StringBuilder()
    // Mode 0 numbers every problem. Mode 1 groups by type and mode 2 groups by node, with groups
    // in first-seen order. Types A, B, A give "A (2):" with two items, then "B (1):".
    when (problemsGroupBy.toInt()) {
      0 -> {
        var cnt = 0
        for (p in problems) {
          cnt++
          b.append(cnt).append(". ").append(p.text).append("\n")
        }
      }
      1 -> {
        val groups = problems.groupBy { it.type }
        for ((type, ps) in groups) {
          b.append(type.displayName).append(" (").append(ps.size).append("):\n")
          for (p in ps) {
            b.append("  - ").append(p.text).append("\n")
          }
        }
      }
      2 -> {
        val groups = problems.groupBy { it.node }
        for ((node, ps) in groups) {
          b.append(node.displayName).append(":\n")
          for (p in ps) {
            b.append("  - ").append(p.text).append("\n")
          }
        }
      }
    }
    problemsTextArea.text = b.toString()
  }

  private fun recoverProblems() {
    val forestService = project.service<DvForestService>()
    forestService.recoverProblems()
    (project.service<DatabaseViewService>()).refreshTree(false, null)
    // Re-inspecting after recovery refreshes both the text and the Recover button's enabled state.
    collectProblems()
  }

  private fun reimportAllDS() {
    val forestService = project.service<DvForestService>()
    // Imports data sources via the forest service, then refreshes the serialization text and the
    // stats.
    forestService.importRestDataSources()
    setupSerialization()
  }

  override fun dispose() {
    mainPane.isVisible = false
    mainPane.removeAll()
  }


  private class FolderItem(val folder: DvFolder) {
    override fun toString(): String {
      // Four spaces per level, then the name and counts of inner folders and bush references; a
      // level-2 folder "Prod" with 1 subfolder and 3 references shows as "        Prod  (1 + 3)".
      return "    ".repeat(folder.level) + folder.displayName + "  (" + folder.innerFolders.size + " + " + folder.innerBushRefList.size + ")"
    }
  }

  internal class ArmItem(val arm: DvArm) {
    override fun toString(): String {
      val litera: Char
      val text: String
      // F marks a folder and B a bush reference, whose bush is cast to DataSourceNode to show its
      // uniqueId.
      when (arm) {
        is DvFolder -> {
          litera = 'F'
          text = arm.displayName
        }
        is DvBushRef<*> -> {
          litera = 'B'
          text = "${arm.displayName} (${(arm.bush as DataSourceNode).uniqueId})"
        }
      }
      // A missing parent shows as "*"; a bush at position 2 with orderId 7 under parent 3 is
      // prefixed "B.2 [7:3]".
      val parentId: String = arm.parent?.orderId?.toString() ?: "*"
      val prefix = "$litera.${arm.position} [${arm.orderId}:$parentId]"
      return "$prefix $text"
    }
  }

  private class SimpleListModel<E>(items: Collection<E> = emptyList()) : AbstractListModel<E>() {
    val list: MutableList<E> = ArrayList(items)
    /**
     * Fires events that match the size change. Going from 5 items to 3 removes 3..4 and changes
     * 0..2, and going from 2 items to 4 changes 0..1 and adds 2..3.
     */
    fun replaceAll(items: Collection<E>) {
      val oldSize = list.size
      list.clear()
      list.addAll(items)
      val newSize = list.size
      val minSize = min(oldSize, newSize)
      if (oldSize > minSize) fireIntervalRemoved(this, minSize, oldSize - 1)
      fireContentsChanged(this, 0, minSize - 1)
      if (newSize > minSize) fireIntervalAdded(this, minSize, newSize - 1)
    }

    fun clear() {
      val size = list.size
      // An empty list fires no event.
      if (size > 0) {
        list.clear()
        fireIntervalRemoved(this, 0, size - 1)
      }
    }

    override fun getSize(): Int = list.size
    override fun getElementAt(index: Int): E = list[index]
  }
}
