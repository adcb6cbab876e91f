/*
 * Shows the Svd node tree of a CidrDebugProcess as a table with name, value and description
 * columns, and keeps its layout in SvdWindowState.ProjectState. After creation, restoreStateAsync
 * reloads the saved files, then column order and widths, then node formats and expansion; that
 * order matters because node states refer to nodes that only exist once files are loaded. Popup
 * actions all act on tree.lastSelectedPathComponent, which getPopupLocation first moves to the
 * right-clicked cell. Expansion changes and hiding report back to the window state, and both
 * renderers colour values by their SvdValue state.
 */
package com.intellij.clion.embedded.debugger.peripheralview

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.util.text.TextWithMnemonic
import com.intellij.ui.JBColor
import com.intellij.ui.TableCellState
import com.intellij.ui.TreeTableSpeedSearch
import com.intellij.ui.treeStructure.treetable.TreeTable
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.tree.TreeUtil
import com.intellij.xdebugger.impl.ui.XDebuggerUIConstants
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import java.awt.Color
import java.awt.Component
import java.awt.Font
import java.awt.Point
import java.awt.datatransfer.StringSelection
import java.awt.event.ActionEvent
import java.awt.event.MouseEvent
import java.io.File
import java.io.IOException
import java.util.ArrayDeque
import javax.swing.AbstractAction
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.event.ChangeEvent
import javax.swing.event.TreeExpansionEvent
import javax.swing.event.TreeExpansionListener
import javax.swing.table.DefaultTableCellRenderer
import javax.swing.tree.TreeCellRenderer

/**
 * The constructor is private, so instances come from create, where the model comes from the same
 * root. That root also holds activeNodes, which restore and hide edit.
 */
class SvdTreeTable private constructor(
  internal val process: CidrDebugProcess,
  model: SvdTreeTableModel,
  private val myWindowProfileState: SvdWindowState.ProjectState,
  val root: SvdRoot
) : TreeTable(model) {
  /**
   * Copies the display text of the selected SvdValue to the clipboard. The action is only enabled
   * while such a value is selected.
   */
  private inner class CopyValueAction : DumbAwareAction(
    EmbeddedBundle.message("svd.table.copy.value.action.title"),
    EmbeddedBundle.message("svd.table.copy.value.action.description"),
    AllIcons.Actions.Copy) {

    init {
      // Takes the shortcut of the IDE's "$Copy" action, so the menu shows the usual copy
      // keystroke. The dollar sign is escaped so Kotlin does not read it as a string template.
      copyShortcutFrom(ActionManager.getInstance().getAction("\$Copy"))
    }

    override fun actionPerformed(e: AnActionEvent) {
      doCopy()
    }

    override fun update(e: AnActionEvent) {
      e.presentation.isEnabled =
        isValueSelected()
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.EDT
    }

    /**
     * Does nothing when the selection is empty (null) or is not a value, for example a peripheral
     * or file node.
     */
    fun doCopy() {
      val node = tree.lastSelectedPathComponent
      if (node is SvdValue<*>) {
        val displayValue = node.displayValue
        CopyPasteManager.getInstance().setContents(StringSelection(displayValue))
      }
    }
  }

  /**
   * Collects the table cell state before default rendering and applies it to the component
   * afterwards. Swapping these steps would make the component render with the previous cell's
   * state.
   */
  private open class StringTableCellRenderer : DefaultTableCellRenderer() {
    private val myCellState = TableCellState()
    override fun getTableCellRendererComponent(
      table: JTable, value: Any?, isSelected: Boolean,
      hasFocus: Boolean, row: Int, column: Int
    ): Component {
      myCellState.collectState(table, isSelected, hasFocus, row, column)
      val component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
      myCellState.updateRenderer(component as JComponent)
      return component
    }
  }

  private fun setupPopupMenu() {
    val actionManager = ActionManager.getInstance()
    val group = DefaultActionGroup()
    val copyValueAction = CopyValueAction()
    // Replaces the table's Swing action under the "copy" key, so keyboard copy goes through the
    // same doCopy as the menu item instead of the default table copy.
    actionMap.put("copy", object : AbstractAction() {
      override fun actionPerformed(e: ActionEvent?) {
        copyValueAction.doCopy()
      }
    })
    group.add(copyValueAction)
    group.add(CopyPeripheralAddressAction())
    group.add(EditValueAction())
    group.add(AddRegisterToLiveWatchesAction(this))
    group.addSeparator()
    // Adds one toggle per Format entry, in enum order, between the two separators.
    Format.entries.forEach { group.add(SetFormatAction(it)) }
    group.addSeparator()
    group.add(HideNodeAction())
    val menu = actionManager.createActionPopupMenu(ActionPlaces.DEBUGGER_TOOLBAR, group)
    componentPopupMenu = menu.component
  }

  /**
   * Only greys out the text when auto-update is off. Refreshing the values themselves is not done
   * here.
   */
  fun setAutoUpdate(autoUpdate: Boolean) {
    foreground = if (autoUpdate) UIUtil.getTableForeground() else UIUtil.getLabelDisabledForeground()
    repaint()
  }

  /**
   * Runs on the EDT, but reopenFiles switches to background dispatchers internally. It completes
   * before columns and node states are restored.
   */
  suspend fun restoreStateAsync() {
    withContext(Dispatchers.EDT) {
      reopenFiles()
      restoreColumns()
      restoreNodeStates()
    }
  }

  /**
   * Paths that are missing or unreadable are skipped without a message. An IOException is logged
   * and the loop moves on to the next file. ensureActive lets cancellation stop the loop between
   * files. Streams are opened on the IO dispatcher and parsed by root.addFile on Default; use
   * closes each stream.
   */
  private suspend fun reopenFiles() = withContext(Dispatchers.Default) {
    for (file in myWindowProfileState.loadedFiles) {
      ensureActive()
      val xmlFile = File(file)
      if (xmlFile.exists() && xmlFile.canRead()) {
        try {
          val stream = withContext(Dispatchers.IO) { xmlFile.inputStream().buffered() }
          stream.use {
            root.addFile(it, xmlFile.name, xmlFile.path)
          }
        }
        catch (e: IOException) {
          Logger.getInstance(SvdTreeTable::class.java).warn(e)
        }
      }
    }
  }

  private fun restoreColumns() {
    // Only restores as many columns as all three sources allow. For example, with 3 table columns,
    // 2 saved names and 3 saved widths, only positions 0 and 1 are restored.
    val columnCount = getColumnCount().coerceAtMost(
      myWindowProfileState.columnOrder.size).coerceAtMost(
      myWindowProfileState.columnWidths.size)
    val model = getColumnModel()
    for (i in 0..<columnCount) {
      val columnName = myWindowProfileState.columnOrder[i]
      try {
        // An unknown saved column name makes getColumnIndex throw IllegalArgumentException. The
        // catch below then skips that position, and its width is not restored either.
        val index = model.getColumnIndex(columnName)
        if (index != i) {
          // Columns are moved into place from left to right, so positions below i are already
          // final when column i is placed.
          model.moveColumn(index, i)
        }
        model.getColumn(i).width = myWindowProfileState.columnWidths[i]
      }
      catch (ignored: IllegalArgumentException) {
      }
    }
  }

  /**
   * Runs two passes. The first pass walks every node under root with a stack (depth first, not
   * only visible nodes): it marks nodes that have a saved state as active and restores their
   * format. The second pass runs after the active cache is reset, so the tree shows the newly
   * active nodes; it then expands the saved paths.
   */
  private fun restoreNodeStates() {
    // Saved state: first char is the format sign, second char is 'E' for an expanded node
    val saved = myWindowProfileState.nodes
    val treeWalker = ArrayDeque<SvdNode<*>>(root.children)
    while (!treeWalker.isEmpty()) {
      val node = treeWalker.removeLast()
      treeWalker.addAll(node.children)
      val state = saved[node.id]
      // Saved entries of any length other than two are ignored, so such a node stays inactive and
      // keeps its default format.
      if (state != null && state.length == 2) {
        root.activeNodes.add(node)
        node.setFormatFromSign(state[0])
      }
    }
    root.treeTableModel.resetActiveCache()
    for (path in TreeUtil.treePathTraverser(tree)) {
      val node: SvdNode<*> = path.lastPathComponent as SvdNode<*>
      val state = saved[node.id]
      if (state != null && state[1] == 'E') {
        tree.expandPath(path)
      }
    }
  }

  /**
   * When auto-resize is off, the column being dragged keeps its new width as its preferred width.
   * Otherwise the next layout would reset it.
   */
  override fun columnMarginChanged(e: ChangeEvent?) {
    (tableHeader?.resizingColumn)?.apply {
        if (autoResizeMode == AUTO_RESIZE_OFF) {
          setPreferredWidth(width)
        }
      }
    resizeAndRepaint()
  }

  private fun selectCellAt(row: Int, column: Int) {
    // rowAtPoint and columnAtPoint return -1 for points outside any cell. Such clicks leave the
    // selection as it is.
    if (row < 0 || row >= getRowCount() || column < 0 || column >= getColumnCount()) {
      return
    }
    if (rowSelectionAllowed) {
      setRowSelectionInterval(row, row)
    }
    if (getColumnSelectionAllowed()) {
      setColumnSelectionInterval(column, column)
    }
  }

  override fun getPopupLocation(event: MouseEvent): Point? {
    val row = rowAtPoint(event.point)
    val column = columnAtPoint(event.point)
    // Moves the selection to the clicked cell before the popup opens, so each action's update sees
    // the node under the pointer.
    selectCellAt(row, column)
    return super.getPopupLocation(event)
  }

  /**
   * Only registers have an address. The copied text comes from SvdRoot.addressToString.
   */
  private inner class CopyPeripheralAddressAction : DumbAwareAction(EmbeddedBundle.messagePointer("svd.table.copy.peripheral.address.action")) {
    override fun update(e: AnActionEvent) {
      val node = tree.lastSelectedPathComponent
      e.presentation.isEnabled = node is SvdRegister
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.EDT
    }

    override fun actionPerformed(e: AnActionEvent) {
      val node = tree.lastSelectedPathComponent
      if (node is SvdRegister) {
        val text = SvdRoot.addressToString(node.address)
        CopyPasteManager.getInstance().setContents(StringSelection(text))
      }
    }
  }

  private fun isValueSelected(): Boolean {
    return tree.lastSelectedPathComponent is SvdValue<*>
  }

  private inner class EditValueAction : DumbAwareAction(EmbeddedBundle.message("svd.register.edit.action.text")) {
    override fun update(e: AnActionEvent) {
      val node = tree.lastSelectedPathComponent
      // Editing needs both a value node and writable access.
      e.presentation.isEnabled = (node is SvdValue<*> && node.access.isWritable)
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.EDT
    }

    override fun actionPerformed(e: AnActionEvent) {
      val node = tree.lastSelectedPathComponent
      if (node is SvdValue<*>) {
        // Starts editing the value column (index 1) of the selected row, using the editor set by
        // setRegisterCellEditor.
        editCellAt(getSelectedRow(), 1)
      }
    }
  }

  /**
   * Hides the selected node by removing it and its descendants from root.activeNodes. A file node
   * is also removed from root's children. Fields cannot be hidden on their own.
   */
  private inner class HideNodeAction : DumbAwareAction(EmbeddedBundle.messagePointer("svd.table.hide.node.action")) {
    override fun actionPerformed(e: AnActionEvent) {
      val node = tree.getLastSelectedPathComponent()
      if (node != null && node !is SvdField) {
        val treeWalker = ArrayDeque<SvdNode<*>>()
        treeWalker.addLast(node as SvdNode<*>)
        while (!treeWalker.isEmpty()) {
          val curr = treeWalker.removeLast()
          if (curr is SvdField) {
            continue
          }
          // The stack does not descend below registers, so their fields stay in activeNodes.
          if (curr !is SvdRegister) {
            treeWalker.addAll(curr.children)
          }
          if (curr is SvdFile) {
            root.children.remove(curr)
          }
          if (curr !is SvdRoot) {
            root.activeNodes.remove(curr)
          }
        }
        // Expanded paths are saved before the model update and restored afterwards, so the
        // remaining nodes keep their expansion.
        val expandedPaths = TreeUtil.collectExpandedPaths(tree)
        root.treeTableModel.notifyTreeUpdated()
        myWindowProfileState.notifyTreeChange(this@SvdTreeTable)
        TreeUtil.restoreExpandedPaths(tree, expandedPaths)
      }
    }

    override fun update(e: AnActionEvent) {
      // Hidden when nothing is selected. For a field it is shown with the node's name but
      // disabled.
      val node = tree.getLastSelectedPathComponent() as SvdNode<*>?
      if (node == null) {
        e.getPresentation().isVisible = false
      }
      else {
        e.getPresentation().setVisible(true)
        e.getPresentation().setTextWithMnemonic { TextWithMnemonic.fromPlainText(EmbeddedBundle.message("svd.hide.node", node.name)) }
        e.getPresentation().setEnabled(node !is SvdField)
      }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.EDT
    }
  }

  /**
   * Holds the checked state in mySelected, which update refreshes from the node's current format.
   * setSelected only reacts to being checked, so unchecking the active format changes nothing.
   */
  private inner class SetFormatAction(private val myFormat: Format) : ToggleAction(myFormat.readableName) {
    override fun isDumbAware(): Boolean = true

    private var mySelected = false

    override fun isSelected(e: AnActionEvent): Boolean {
      return mySelected
    }

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      if (state) {
        val node = tree.lastSelectedPathComponent
        if (node is SvdValue<*>) {
          node.format = myFormat
        }
        mySelected = true
        // Repaints only the value cell of the selected row, where the format shows.
        repaint(getCellRect(selectedRow, 1, true))
      }
    }

    override fun update(e: AnActionEvent) {
      val node = tree.lastSelectedPathComponent
      if (node is SvdValue<*>) {
        if (myFormat == Format.ENUM && !node.isEnumFormatSupported) {
          // The enum format is hidden entirely, not just disabled, for values that do not support
          // it.
          e.presentation.setEnabledAndVisible(false)
        }
        else {
          e.presentation.isEnabled = true
          mySelected = node.format == myFormat
        }
      }
      else {
        e.presentation.isEnabled = false
        mySelected = false
      }
      // Called last because ToggleAction's update reads isSelected, which needs mySelected to be
      // set already.
      super.update(e)
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.EDT
    }
  }

  /**
   * Wraps the tree's own renderer and recolours value names by state. Selected rows are left alone
   * so they keep the selection colours.
   */
  private class NameTreeCellRenderer(private val myUnderlayRenderer: TreeCellRenderer) : TreeCellRenderer {
    override fun getTreeCellRendererComponent(
      tree: JTree?,
      value: Any?,
      selected: Boolean,
      expanded: Boolean,
      leaf: Boolean,
      row: Int,
      hasFocus: Boolean,
    ): Component {
      val underlyingComponent = myUnderlayRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus)
      if (!selected && value is SvdValue<*>) {
        underlyingComponent.foreground = getValueColor(value)
      }
      return underlyingComponent
    }
  }

  private inner class ValueTableCellRenderer : StringTableCellRenderer() {
    /**
     * Built once from the table's font size at construction time. Later font size changes do not
     * reach it.
     */
    private val myFont =
      Font("JetBrains Mono", Font.PLAIN, this@SvdTreeTable.font.size)

    override fun getTableCellRendererComponent(
      table: JTable, value: Any?,
      isSelected: Boolean,
      hasFocus: Boolean, row: Int, column: Int
    ): Component {
      val component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column)
      // Maps the table row to its tree node through the tree's path for the same row.
      val treeValue = this@SvdTreeTable.tree.getPathForRow(row).lastPathComponent
      if (treeValue is SvdValue<*> && treeValue.format != Format.ENUM) {
        component.setFont(myFont)
      }
      if (!isSelected && treeValue is SvdValue<*>) {
        component.foreground = getValueColor(treeValue)
      }
      return component
    }
  }

  companion object {
    /**
     * Column widths are measured in widths of the 'X' character plus padding. If 'X' is 8 px wide,
     * the name column is 8*25+12 = 212 px and the value column is 8*10+12 = 92 px.
     */
    private const val HEX_VALUE_LENGTH = 10
    private const val COLUMN_EXTRA_PX = 12
    private const val NAME_LENGTH = 25

    @JvmStatic fun create(process: CidrDebugProcess, windowProfileState: SvdWindowState.ProjectState): SvdTreeTable {
      val root = SvdRoot()
      return SvdTreeTable(process, root.getTreeTableModel(), windowProfileState, root)
    }

    /**
     * States other than the three listed use the default foreground.
     */
    private fun getValueColor(value: SvdValue<*>): Color {
      return when (value.getState()) {
        SvdValue.SvdValueState.WRITE_PENDING -> XDebuggerUIConstants.COLLECTING_DATA_HIGHLIGHT_ATTRIBUTES.getFgColor()
        SvdValue.SvdValueState.DIRTY -> JBColor.GREEN
        SvdValue.SvdValueState.CHANGED -> XDebuggerUIConstants.CHANGED_VALUE_ATTRIBUTES.getFgColor()
        else -> JBColor.foreground()
      }
    }
  }

  init {
    setAutoResizeMode(AUTO_RESIZE_LAST_COLUMN)
    val xWidth = getFontMetrics(getFont()).charWidth('X')
    val peripheralColumn = getColumnModel().getColumn(0)
    peripheralColumn.setWidth(xWidth * NAME_LENGTH + COLUMN_EXTRA_PX)
    val valueColumn = getColumnModel().getColumn(1)
    valueColumn.setWidth(xWidth * HEX_VALUE_LENGTH + COLUMN_EXTRA_PX)
    valueColumn.setCellRenderer(ValueTableCellRenderer())
    // The description column starts at zero width. Because it is also set as the header's resizing
    // column, it becomes the column that takes up resize space.
    val descriptionColumn = getColumnModel().getColumn(2)
    descriptionColumn.setMinWidth(0)
    descriptionColumn.setPreferredWidth(0)
    descriptionColumn.setWidth(0)
    // Makes the tree cancel an interrupted edit rather than commit it.
    getTree().setInvokesStopCellEditing(false)
    getTree().setCellRenderer(NameTreeCellRenderer(getTree().getCellRenderer()))
    getTableHeader().setResizingColumn(descriptionColumn)
    // Speed search matches against the name followed by the description. setCanExpand lets it
    // expand collapsed nodes to reach a match.
    val search = TreeTableSpeedSearch.installOn(this) { treePath ->
      when (val node = treePath.lastPathComponent) {
        is SvdNode<*> -> "${node.name} ${node.description}"
        else -> ""
      }
    }
    search.setCanExpand(true)
    setupPopupMenu()
    // Hides the root node, so its children are shown as the top level.
    setRootVisible(false)
    val descriptionRenderer = StringTableCellRenderer()
    descriptionRenderer.setForeground(UIUtil.getContextHelpForeground())
    descriptionColumn.setCellRenderer(descriptionRenderer)

    // Reports every expand and collapse with its path, so the window state can save it for
    // restoreNodeStates.
    getTree().addTreeExpansionListener(object : TreeExpansionListener {
      override fun treeExpanded(event: TreeExpansionEvent) {
        myWindowProfileState.notifyTreeNodeChanged(this@SvdTreeTable, event.path)
      }

      override fun treeCollapsed(event: TreeExpansionEvent) {
        myWindowProfileState.notifyTreeNodeChanged(this@SvdTreeTable, event.path)
      }
    })
  }

  /**
   * Installs the editor on the value column, which EditValueAction opens with editCellAt.
   */
  fun setRegisterCellEditor(registerCellEditor: SvdValueCellEditor) {
    getColumnModel().getColumn(1).setCellEditor(registerCellEditor)
  }
}
