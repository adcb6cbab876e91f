package com.jetbrains.cidr.ui

import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import java.io.File
import java.nio.file.Path
import javax.swing.JList

/** How a list or combo box shows one kind of item: in text fragments of a colored renderer. */
interface ItemPrinter {
  /** Whether the row is selected (then grey and red text is shown plain, to stay readable). */
  data class State(val isSelected: Boolean, val hasFocus: Boolean)

  fun canRender(value: Any?): Boolean

  fun BaseListRenderer.renderValue(value: Any?, state: State)
}

/** A printer of the items of type [T]. */
inline fun <reified T> printerFor(crossinline print: BaseListRenderer.(T, ItemPrinter.State) -> Unit): ItemPrinter =
  object : ItemPrinter {
    override fun canRender(value: Any?): Boolean = value is T

    override fun BaseListRenderer.renderValue(value: Any?, state: ItemPrinter.State) = print(value as T, state)
  }

/** A file: its path, or only its name with the folder grey. */
class FileItemPrinter(private val fullPath: Boolean) : ItemPrinter {
  override fun canRender(value: Any?): Boolean = value is File || value is Path

  override fun BaseListRenderer.renderValue(value: Any?, state: ItemPrinter.State) {
    val file = (value as? Path)?.toFile() ?: value as File
    if (fullPath) append(file.path)
    else {
      append(file.name)
      file.parentFile?.let { appendGrayed("  ${it.path}", state) }
    }
  }
}

/** An entry that lets the user type a value of their own ("Custom executable..."). */
class CustomEditableComboItem(val text: String) {
  override fun toString(): String = text
}

object CustomEditableComboItemPrinter : ItemPrinter {
  override fun canRender(value: Any?): Boolean = value is CustomEditableComboItem

  override fun BaseListRenderer.renderValue(value: Any?, state: ItemPrinter.State) {
    append((value as CustomEditableComboItem).text)
  }
}

/** A renderer that shows each item with the first of its printers that can; other items by their text. */
open class BaseListRenderer(vararg printers: ItemPrinter) : ColoredListCellRenderer<Any?>() {
  private val printers = printers.toList()

  override fun customizeCellRenderer(list: JList<out Any?>, value: Any?, index: Int, selected: Boolean, hasFocus: Boolean) {
    val separator = if (index >= 0) getSeparatorAbove(list, value, index) else null
    border = if (separator != null) javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, java.awt.Color.LIGHT_GRAY) else null
    val state = ItemPrinter.State(selected, hasFocus)
    val printer = printers.firstOrNull { it.canRender(value) }
    if (printer == null) append(value?.toString() ?: "")
    else with(printer) { renderValue(value, state) }
  }

  /** Grey text, plain in a selected row. */
  fun appendGrayed(text: String, state: ItemPrinter.State) =
    append(text, if (state.isSelected) SimpleTextAttributes.REGULAR_ATTRIBUTES else SimpleTextAttributes.GRAYED_ATTRIBUTES)

  /** Red text, plain in a selected row. */
  fun appendError(text: String, state: ItemPrinter.State) =
    append(text, if (state.isSelected) SimpleTextAttributes.REGULAR_ATTRIBUTES else SimpleTextAttributes.ERROR_ATTRIBUTES)

  /** The title of a separator above the row (the empty text: a line), or null for none. */
  open fun getSeparatorAbove(list: JList<*>, value: Any?, index: Int): String? = null
}
