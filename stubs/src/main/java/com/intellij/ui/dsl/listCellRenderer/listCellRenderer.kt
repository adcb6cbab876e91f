// Stand-in for the host platform: list cell renderers built by a small DSL (text and icon of each item).
@file:JvmName("ListCellRendererKt")
package com.intellij.ui.dsl.listCellRenderer

import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.ListCellRenderer

/** What the builder's block sets for one item. */
class LcrRow<T>(val value: T, val index: Int, val selected: Boolean) {
  internal var text: String? = null
  internal var icon: Icon? = null

  fun text(text: String) {
    this.text = text
  }

  fun icon(icon: Icon) {
    this.icon = icon
  }
}

fun <T> listCellRenderer(init: LcrRow<T>.() -> Unit): ListCellRenderer<T> = object : ListCellRenderer<T> {
  private val label = JLabel()

  override fun getListCellRendererComponent(list: JList<out T>, value: T, index: Int, selected: Boolean, focused: Boolean): JLabel {
    val row = LcrRow(value, index, selected).apply(init)
    label.text = row.text ?: value?.toString() ?: ""
    label.icon = row.icon
    label.isOpaque = true
    label.background = if (selected) list.selectionBackground else list.background
    label.foreground = if (selected) list.selectionForeground else list.foreground
    return label
  }
}
