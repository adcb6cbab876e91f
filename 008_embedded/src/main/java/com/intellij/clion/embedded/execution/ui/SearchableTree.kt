package com.intellij.clion.embedded.execution.ui

import com.intellij.clion.embedded.execution.wizard.DevicesTreeNode
import com.intellij.ui.SearchTextField
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.tree.DefaultTreeModel

/**
 * Shows the devices of [devices] whose name, key or folders contain every word typed in the search field (all of
 * them while it is empty), in their folders, expanded.
 */
class SearchableTree(private val tree: Tree, private val devices: DevicesTreeNode) {
  fun installSearchField(): SearchTextField {
    val field = SearchTextField(false)
    field.addDocumentListener(object : DocumentListener {
      override fun insertUpdate(e: DocumentEvent) = filter(field.text)
      override fun removeUpdate(e: DocumentEvent) = filter(field.text)
      override fun changedUpdate(e: DocumentEvent) = filter(field.text)
    })
    filter("")
    return field
  }

  private fun filter(text: String) {
    val words = text.lowercase().split(' ').filter { it.isNotEmpty() }
    tree.model = DefaultTreeModel(copy(devices, "", words) ?: DevicesTreeNode(devices.userObject))
    TreeUtil.expandAll(tree)
  }

  /** The node with the children that match, or null when none does. */
  private fun copy(node: DevicesTreeNode, path: String, words: List<String>): DevicesTreeNode? {
    if (node is DevicesTreeNode.DeviceNode) {
      val device = node.userObject.device
      val text = "$path ${device.mcuName} ${device.mcuKey}".lowercase()
      return if (words.all { text.contains(it) }) DevicesTreeNode.DeviceNode(node.userObject) else null
    }
    val children = node.children().toList().filterIsInstance<DevicesTreeNode>()
      .mapNotNull { copy(it, "$path ${node.userObject}", words) }
    if (children.isEmpty() && node !== devices) return null
    return DevicesTreeNode(node.userObject).apply { children.forEach { add(it) } }
  }
}
