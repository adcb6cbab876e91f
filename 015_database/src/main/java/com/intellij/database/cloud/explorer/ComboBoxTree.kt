/*
 * Offers a multi-select drop-down: a map of group names to items becomes a two-level checkbox tree
 * under a hidden root. The tree is shown in a combo-box button whose popup panel adds a search
 * field and, optionally, expand and collapse buttons. Each tree node is a CheckedTreeNode wrapping
 * a MyNode, which carries the item, its own child list and a copy of the checked flag, because the
 * filtering tree walks MyNode children and rebuilds CheckedTreeNodes from them. Tree model events
 * are passed on to registered listeners, and check changes refresh the button text from the number
 * of checked nodes.
 */
package com.intellij.database.cloud.explorer

import com.intellij.ide.DefaultTreeExpander
import com.intellij.ide.actions.CollapseAllAction
import com.intellij.ide.actions.ExpandAllAction
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.actionSystem.ex.ComboBoxAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.OnePixelDivider
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.ColoredTreeCellRenderer
import com.intellij.ui.FilteringTree
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.launchOnShow
import com.intellij.util.ui.tree.TreeModelAdapter
import com.intellij.util.ui.tree.TreeModelListenerList

import java.awt.BorderLayout
import java.awt.Dimension

import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTree
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeNode

internal class ComboBoxTree<T : Any>(
  project : Project?,
  items : Map<String, List<T>>,
  customizeRenderer : (ColoredTreeCellRenderer, Any?) -> Unit,
  textPresentation : (Any?) -> String,
  actionTextByNumberOfCheckedItems: (Int) -> String,
  withTreeActions: Boolean = true
) {
  /**
   * Declared before the init block so it already exists when buildTree fills it there; property
   * initializers and init blocks run in source order.
   */
  private val myRoot = createNode(MyNode(""))
  private val listeners = TreeModelListenerList()

  private val myTree : FilteringTree<CheckedTreeNode, MyNode>
  private val myAction : MyAction
  private val myComboBox : JComponent


  init {
    buildTree(items)
    myTree = MyTree(CheckboxTree(MyRender(customizeRenderer), myRoot), myRoot, textPresentation)
    // Forwards every model event to the listeners registered through addListener.
    myTree.tree.model.addTreeModelListener(object : TreeModelListener {
      override fun treeNodesChanged(e: TreeModelEvent) {
        listeners.treeNodesChanged(e)

      }

      override fun treeNodesInserted(e: TreeModelEvent) {
        listeners.treeNodesInserted(e)
      }

      override fun treeNodesRemoved(e: TreeModelEvent) {
        listeners.treeNodesRemoved(e)
      }

      // structure changes are reported to listeners as node changes
      override fun treeStructureChanged(e: TreeModelEvent) {
        listeners.treeNodesChanged(e)
      }

    })

    myAction = MyAction(myTree, project, actionTextByNumberOfCheckedItems, withTreeActions)
    myComboBox = myAction.createCustomComponent(myAction.templatePresentation, ActionPlaces.UNKNOWN)
  }

  val comboBox : JComponent
    get() = myComboBox

  fun getSelectedItems() : List<T> {
    // Collects the user objects of all checked nodes that are MyNode instances, then returns each
    // one's wrapped object cast to T; with nothing checked the list is empty.
    val checkedNodes = (myTree.tree as CheckboxTree).getCheckedNodes<MyNode>(MyNode::class.java, null)
    return checkedNodes.map { it.obj as T }
  }

  fun setItems(items : Map<String, List<T>>) {
    // The MyNode children of the root are cleared too, so the filtering model's view of the
    // root holds only the new groups.
    myRoot.removeAllChildren()
    (myRoot.userObject as MyNode).myChildren.clear()
    buildTree(items)
    (myTree.tree.model as DefaultTreeModel).reload()
    myTree.tree.revalidate()
    myTree.tree.repaint()
    myComboBox.repaint()
  }

  /**
   * Adds one node per map key under the root and one leaf per item under that key, keeping the
   * MyNode child lists in step with the CheckedTreeNode children; for {"a": [x, y]} the root gets
   * node "a" with leaves x and y.
   */
  private fun buildTree(items : Map<String, List<T>>) {
    for (it in items.keys) {
      val node = createNode(MyNode(it))
      myRoot.add(node)
      (myRoot.userObject as MyNode).myChildren.add(node.userObject as MyNode)

      items[it]!!.forEach {
        val childNode = createNode(MyNode(it))
        node.add(childNode)
        (node.userObject as MyNode).myChildren.add(childNode.userObject as MyNode)
      }
    }
  }

  /**
   * Only checks nodes, never unchecks them, and looks two levels deep: a group node matches when
   * its key is in the set, a leaf when its item is.
   */
  fun setSelectedItems(items : Set<T>) {
    for (node in myTree.root.children()) {
      if (items.contains(node.unpackNode().obj)) {
        (node as CheckedTreeNode).setChecked(true)
      }
      for (child in node.children()) {
        if (items.contains(child.unpackNode().obj)) {
          (child as CheckedTreeNode).setChecked(true)
        }
      }
    }
    myComboBox.repaint()
  }

  private fun TreeNode.unpackNode() : MyNode {
    return (this as CheckedTreeNode).userObject as MyNode
  }

  fun addListener(listener : (List<T>) -> Unit) {
    listeners.add(ComboBoxTreeAddListenerClosure(listener, this))
  }

  companion object {
    private fun createNode(node : MyNode): CheckedTreeNode {
      val checkedNode = object : CheckedTreeNode(node) {
        // Mirrors the flag into the MyNode so that a node rebuilt from it by the filtering tree
        // keeps the state.
        override fun setChecked(checked : Boolean) {
          super.setChecked(checked)
          (userObject as MyNode).isChecked = checked
        }
      }
      // A new node starts with the state stored in its MyNode, which is false for fresh ones.
      checkedNode.setChecked(node.isChecked)
      return checkedNode
    }
  }

  private class MyRender(private val myCustomizeRenderer : (ColoredTreeCellRenderer, Any?) -> Unit) : CheckboxTree.CheckboxTreeCellRenderer() {
    override fun customizeRenderer(tree: JTree, value: Any, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean) {
      if (value is CheckedTreeNode) {
        // Only the wrapped object reaches the callback; values that are not CheckedTreeNodes get
        // no customization here.
        myCustomizeRenderer(textRenderer, (value.userObject as MyNode).obj)
      }
    }
  }

  internal class MyTree(tree : Tree, root : CheckedTreeNode, private val textPresentation : (Any?) -> String) : FilteringTree<CheckedTreeNode, MyNode>(tree, root) {

    override fun getNodeClass(): Class<out CheckedTreeNode> = CheckedTreeNode::class.java

    override fun createNode(obj: MyNode) = ComboBoxTree.createNode(obj)

    override fun getChildren(obj: MyNode): Iterable<MyNode> = obj.children()

    /**
     * The search filter matches against this text; a null node passes null to textPresentation.
     */
    override fun getText(node: MyNode?) = textPresentation.invoke(node?.obj)
  }

  internal class MyNode(val obj : Any?, var myChildren : MutableList<MyNode> = ArrayList(), var isChecked : Boolean = false) {
    fun children() = myChildren
  }

  internal class MyAction(internal val myTree: MyTree, internal val project : Project?,
                 private val myActionText : (Int) -> String, private val withActions : Boolean) :
    ComboBoxAction() {

    /**
     * Popup content: a search and toolbar strip above a borderless scroll pane holding the tree,
     * at least 400 by 300 scaled pixels.
     */
    val myPanel = JPanel(BorderLayout()).also {
      it.minimumSize = JBUI.size(Dimension(400, 300))
      val northPanel = createNorthPanel()
      northPanel.border = JBUI.Borders.customLine(OnePixelDivider.BACKGROUND, 0, 0, 1, 0)
      it.add(northPanel, BorderLayout.NORTH)
      it.add(ScrollPaneFactory.createScrollPane(myTree.component, true), BorderLayout.CENTER)
    }

    private fun createNorthPanel(): JComponent {
      val result = JPanel(BorderLayout())
      result.add(myTree.installSearchField(), BorderLayout.WEST)
      val tree = myTree.tree
      val expander = DefaultTreeExpander(tree)
      if (withActions) {
        val toolbar = ActionManagerEx.getInstanceEx().createActionToolbar("ComboBoxTree", DefaultActionGroup(
          ExpandAllAction { expander },
          CollapseAllAction { expander }), true)
        // Expand and collapse act on the tree through the DefaultTreeExpander created above.
        toolbar.setTargetComponent(myTree.tree)
        toolbar.setReservePlaceAutoPopupIcon(false)
        result.add(toolbar.component, BorderLayout.EAST)
      }
      return result
    }


    internal fun updateText(presentation: Presentation) {
      // The label depends only on the count: with three checked nodes it shows myActionText(3).
      presentation.text = myActionText((myTree.tree as CheckboxTree).getCheckedNodes<MyNode>(MyNode::class.java, null).size)
    }

    override fun isSmallVariant() : Boolean = false

    /**
     * Updates read Swing tree state, so they run on the event thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT

    override fun createCustomComponent(presentation : Presentation, place : String): JComponent {
      return createComboBoxButton(presentation)
    }

    override fun createComboBoxButton(presentation: Presentation): ComboBoxButton {
      // Each call adds another listener; any change in check state rewrites the button text.
      myTree.tree.model.addTreeModelListener(object : TreeModelAdapter() {
        override fun treeNodesChanged(e: TreeModelEvent) {
          updateText(presentation)
        }
      })

      val result = ComboBoxTreeMyActionCreateComboBoxButtonResultClosure(this, presentation)
      // Refreshes the text once the button is shown, so selections made before display, such as
      // through setSelectedItems, appear in it.
      result.launchOnShow(ComboBoxTree::class.java.name) {
        updateText(presentation)
      }
      return result
    }
  }
}
