// Stand-in for the host platform: a row of toggle buttons of which one is selected (the Kotlin UI DSL's segmented button).
package com.intellij.ui.dsl.builder

import javax.swing.ButtonGroup
import javax.swing.JPanel
import javax.swing.JToggleButton

interface SegmentedButton<T> {
  /** How an item shows on its button. */
  class ItemPresentation {
    var text: String? = null
  }

  var selectedItem: T?

  fun resizableColumn(): SegmentedButton<T>

  /** Calls the listener with the item the user selects. */
  fun whenItemSelected(listener: (T) -> Unit): SegmentedButton<T>
}

internal class SegmentedButtonImpl<T>(items: Collection<T>, renderer: SegmentedButton.ItemPresentation.(T) -> Unit,
                                      private val cell: Cell<JPanel>) : SegmentedButton<T> {
  private val buttons = LinkedHashMap<T, JToggleButton>()
  private val listeners = ArrayList<(T) -> Unit>()

  init {
    val group = ButtonGroup()
    for (item in items) {
      val button = JToggleButton(SegmentedButton.ItemPresentation().apply { renderer(item) }.text ?: item.toString())
      button.addActionListener { if (button.isSelected) listeners.forEach { it(item) } }
      group.add(button)
      cell.component.add(button)
      buttons[item] = button
    }
  }

  override var selectedItem: T?
    get() = buttons.entries.firstOrNull { it.value.isSelected }?.key
    set(value) {
      buttons[value]?.isSelected = true
    }

  override fun resizableColumn(): SegmentedButton<T> = also { cell.resizableColumn() }

  override fun whenItemSelected(listener: (T) -> Unit): SegmentedButton<T> = also { listeners += listener }
}
