/*
 * Builds a popup for picking a device from a searchable tree and reports the choice through the
 * constructor callback. createPopup places a search field above the tree and preselects the device
 * whose mcuKey matches the given key. It also wires keys and clicks so that typed text and focus
 * move between the field and the tree. The listeners read the field and the popup, which are
 * assigned later, so they must be set before the popup is shown. Every confirmation goes through
 * pickSelectedAndClose, which calls the callback and cancels the popup.
 */
package com.intellij.clion.embedded.execution.ui

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.wizard.Device
import com.intellij.clion.embedded.execution.wizard.DeviceTreeRenderer
import com.intellij.clion.embedded.execution.wizard.DevicesTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.SearchTextField
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.tree.TreeUtil

import java.awt.Dimension
import java.awt.KeyboardFocusManager
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode

class DevicesSelectionPopupFactory(
  val project: Project,
  val devicesTreeModel: DevicesTreeNode,
  val callback: (device: Device?) -> Unit
) {

  /**
   * Returns null when nothing is selected or the last selected node is not a DeviceNode.
   */
  private fun getSelectedDevice(tree: Tree): Device? {
    val node = tree.lastSelectedPathComponent as? DevicesTreeNode.DeviceNode
    return node?.userObject?.device
  }

  /**
   * initialMcuKey both fills the search text and chooses which tree row starts selected.
   */
  fun createPopup(initialMcuKey: String): JBPopup {
    // These are lateinit because the listeners built below capture them before assignment, and
    // reading them unset would throw.
    lateinit var searchField: SearchTextField
    lateinit var popup: JBPopup

    val tree = Tree().apply {
      isRootVisible = false
      cellRenderer = DeviceTreeRenderer()
      emptyText.text = EmbeddedBundle.message("devices.dialog.search.tree.empty.text")
      addKeyListener(object : KeyAdapter() {
        override fun keyPressed(e: KeyEvent) {
          if (e.keyCode == KeyEvent.VK_ESCAPE) {
            popup.cancel()
          }
        }

        override fun keyTyped(e: KeyEvent) {
          // Typing while the tree has focus continues the search in the text field
          if (!Character.isISOControl(e.keyChar)) {
            searchField.text += e.keyChar
            searchField.textEditor.requestFocusInWindow()
          }
        }
      })
    }

    tree.addMouseListener(object : MouseAdapter() {
      override fun mouseClicked(e: MouseEvent) {
        if (SwingUtilities.isLeftMouseButton(e)) {
          // A left click uses the default keepOpenOnFail, so clicking a row that holds no device
          // leaves the popup open.
          pickSelectedAndClose(tree, popup)
        }
      }
    })

    tree.addKeyListener(object : KeyAdapter() {
      override fun keyPressed(e: KeyEvent?) {
        if (e != null) {
          if (e.keyCode == KeyEvent.VK_ENTER) {
            // Passing false means Enter in the tree always closes the popup, handing null to the
            // callback when no device is selected.
            pickSelectedAndClose(tree, popup, false)
          }
        }
      }
    })

    val searchableTree = SearchableTree(tree, devicesTreeModel)

    val content = panel {
      row {
        topGap(TopGap.NONE)
        cell(searchableTree.installSearchField())
            .align(AlignX.FILL).resizableColumn()
            .applyToComponent {
              textEditor.emptyText.text = EmbeddedBundle.message("devices.dialog.search.textfield.empty.text")
              textEditor.border = null
              text = initialMcuKey
              textEditor.addKeyListener(object : KeyAdapter() {
                override fun keyPressed(e: KeyEvent) {
                  when (e.keyCode) {
                    // Enter in the field uses the default, so with no device selected it does
                    // nothing.
                    KeyEvent.VK_ENTER -> pickSelectedAndClose(tree, popup)
                    KeyEvent.VK_ESCAPE -> popup.cancel()
                    // The Down arrow moves focus into the tree so the arrow keys browse the
                    // results.
                    KeyEvent.VK_DOWN -> tree.requestFocusInWindow()
                  }
                }
              })
              // Stored so the tree's typing listener and the popup builder can reach the field.
              searchField = this
            }
      }
      separator()
      row {
        scrollCell(tree)
            .align(Align.FILL).resizableColumn()
            .customize(UnscaledGaps())
            .applyToComponent {
              UIUtil.getParentOfType(JBScrollPane::class.java, this)?.let { scrollPane ->
                scrollPane.border = JBUI.Borders.empty()
                // The height of 0 leaves vertical sizing to the resizable row.
                scrollPane.preferredSize = Dimension(350, 0)
              }
            }
      }.resizableRow()
    }

    // If no device matches, find returns null, so nothing is selected and the scroll call below
    // does nothing.
    tree.selectionPath = TreeUtil.treePathTraverser(tree)
      .find { it.lastPathComponent.let { node -> node is DefaultMutableTreeNode && node.userObject is Device && (node.userObject as Device).mcuKey == initialMcuKey } }

    tree.scrollPathToVisible(tree.selectionPath)

    // Making the panel a focus cycle root keeps Tab cycling between the field and the tree.
    content.focusTraversalPolicy = KeyboardFocusManager
      .getCurrentKeyboardFocusManager()
      .defaultFocusTraversalPolicy
    content.isFocusCycleRoot = true

    popup = JBPopupFactory.getInstance()
      .createComponentPopupBuilder(content, searchField)
      .setTitle(EmbeddedBundle.message("devices.dialog.title"))
      .setFocusable(true)
      .setRequestFocus(true)
      .setResizable(true)
      .setMovable(true)
      .setCancelKeyEnabled(false)
      .setCancelOnClickOutside(true)
      .setCancelOnOtherWindowOpen(true)
      .setProject(project)
      .setFocusOwners(arrayOf<java.awt.Component>(searchField, tree))
      .createPopup()
      .also {
        it.setSize(Dimension(350, 400))
      }
    return popup
  }

  /**
   * With keepOpenOnFail true, a null selection is ignored; with false, null goes to the callback
   * and the popup closes.
   */
  private fun pickSelectedAndClose(tree: Tree, popup: JBPopup?, keepOpenOnFail: Boolean = true) {
    val newDevice = getSelectedDevice(tree)
    if (newDevice != null || !keepOpenOnFail) {
      callback(newDevice)
      popup!!.cancel()
    }
  }

}
