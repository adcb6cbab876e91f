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

  internal val fragments = mutableListOf<Pair<String, java.awt.Color?>>()
  internal var separatorAbove = false

  /** Another piece of text after the first, set up by the block (e.g. its color). */
  fun text(text: String, init: LcrTextInit.() -> Unit) {
    fragments += text to LcrTextInit().apply(init).foreground
  }

  /** A line above the item. */
  fun separator(init: LcrSeparatorInit.() -> Unit) {
    LcrSeparatorInit().init()
    separatorAbove = true
  }
}

/** The settings of a piece of text. */
class LcrTextInit {
  var foreground: java.awt.Color? = null
  val greyForeground: java.awt.Color = java.awt.Color.GRAY
}

/** The settings of a separator line. */
class LcrSeparatorInit

fun <T> listCellRenderer(init: LcrRow<T>.() -> Unit): ListCellRenderer<T> = object : ListCellRenderer<T> {
  private val label = JLabel()

  override fun getListCellRendererComponent(list: JList<out T>, value: T, index: Int, selected: Boolean, focused: Boolean): JLabel {
    val row = LcrRow(value, index, selected).apply(init)
    val first = row.text ?: value?.toString() ?: ""
    label.text = if (row.fragments.isEmpty()) first
    else "<html>" + (listOf(first to null) + row.fragments).joinToString("") { (text, color) ->
      val escaped = text.replace("&", "&amp;").replace("<", "&lt;")
      if (color == null) escaped else "<font color='#%02x%02x%02x'>%s</font>".format(color.red, color.green, color.blue, escaped)
    } + "</html>"
    label.border = if (row.separatorAbove) javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, java.awt.Color.GRAY) else null
    label.icon = row.icon
    label.isOpaque = true
    label.background = if (selected) list.selectionBackground else list.background
    label.foreground = if (selected) list.selectionForeground else list.foreground
    return label
  }
}
