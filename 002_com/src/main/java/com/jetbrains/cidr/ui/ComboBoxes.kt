package com.jetbrains.cidr.ui

import com.intellij.openapi.ui.ComboBox
import java.io.File
import javax.swing.DefaultComboBoxModel
import javax.swing.JComboBox

/**
 * A combo box whose items are either values or entries that act ([CustomEditableComboItem]: choosing it lets the user
 * type a value). [isUserInput] tells the typed values from the rest.
 */
open class ActionItemsComboBox<T>(private val isUserInput: (Any?) -> Boolean) : ComboBox<T>() {
  /** Whether choosing an acting entry goes back to the item chosen before. */
  var restoreLastSelectedItem: Boolean = true

  private var lastSelectedItem: Any? = null

  override fun setSelectedItem(anObject: Any?) {
    val previous = selectedItem
    super.setSelectedItem(anObject)
    isEditable = anObject is CustomEditableComboItem || isUserInput(anObject)
    if (anObject is CustomEditableComboItem) editor.item = ""
    else if (restoreLastSelectedItem) lastSelectedItem = previous
  }

  /** The item chosen before the current one (when [restoreLastSelectedItem] is on). */
  fun getLastSelectedItem(): Any? = lastSelectedItem
}

/** A combo box model that keeps its items sorted. */
class SortedCollectionComboBoxModel<T>(private val comparator: Comparator<in T>) : DefaultComboBoxModel<T>() {
  /** Replaces the items, sorted. */
  fun reset(items: Collection<T>) {
    val selected = selectedItem
    removeAllElements()
    for (item in items.sortedWith(comparator)) addElement(item)
    if (selected != null && getIndexOf(selected) >= 0) selectedItem = selected
  }

  fun add(item: T) {
    val items = (0 until size).map { getElementAt(it) } + item
    reset(items)
  }

  /** Adds the items in their sorted places. */
  override fun addAll(c: Collection<T>) {
    reset((0 until size).map { getElementAt(it) } + c)
  }
}

/** A combo box entry that stands for a value the combo box does not offer (a target that is gone). */
data class InvalidItem<T>(val value: T) {
  override fun toString(): String = value.toString()
}

/** The text typed into the combo box as the item it stands for: an existing file, else the text. */
fun JComboBox<*>.rememberAsExecutableFile(text: String): Any {
  val file = File(text.trim())
  return if (text.isNotBlank() && file.isFile) file else text
}

/** Makes the typed text the combo box's item (a file when it names one). */
fun JComboBox<*>.selectInputAsExecutableFile() {
  val typed = if (isEditable) editor.item else null
  if (typed is String && typed.isNotBlank()) {
    val item = rememberAsExecutableFile(typed)
    if (item != selectedItem) model.selectedItem = item
  }
}
