// Stand-in for the host platform: cells bound both ways to observable properties.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import javax.swing.AbstractButton
import javax.swing.JComboBox
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

/** The check box shows the property and sets it when clicked. */
fun <T : AbstractButton> Cell<T>.bindSelected(property: ObservableMutableProperty<Boolean>): Cell<T> {
  val c = component
  c.isSelected = property.get()
  c.addItemListener { if (property.get() != c.isSelected) property.set(c.isSelected) }
  property.afterChange { if (c.isSelected != it) c.isSelected = it }
  return this
}

/** The text field shows the property and sets it on each edit. */
fun <T : JTextComponent> Cell<T>.bindText(property: ObservableMutableProperty<String>): Cell<T> {
  val c = component
  c.text = property.get()
  var showing = false // the field takes the property's value: its passing empty text is no edit
  c.document.addDocumentListener(object : DocumentListener {
    private fun changed() {
      if (!showing && property.get() != c.text) property.set(c.text)
    }

    override fun insertUpdate(e: DocumentEvent) = changed()
    override fun removeUpdate(e: DocumentEvent) = changed()
    override fun changedUpdate(e: DocumentEvent) = changed()
  })
  property.afterChange {
    if (c.text != it) javax.swing.SwingUtilities.invokeLater {
      if (c.text != it) {
        showing = true
        try { c.text = it } finally { showing = false }
      }
    }
  }
  return this
}

/** The combo box selects the property's item and sets it when another is chosen. */
fun <T, C : JComboBox<T>> Cell<C>.bindItem(property: ObservableMutableProperty<T?>): Cell<C> {
  val c = component
  c.selectedItem = property.get()
  c.addActionListener {
    @Suppress("UNCHECKED_CAST")
    val item = c.selectedItem as T?
    if (property.get() != item) property.set(item)
  }
  property.afterChange { if (c.selectedItem != it) c.selectedItem = it }
  return this
}

/** The combo box selects the property's item and sets it when another item is chosen. */
@JvmName("bindItemNotNull")
fun <T : Any, C : JComboBox<T>> Cell<C>.bindItem(property: ObservableMutableProperty<T>): Cell<C> {
  val c = component
  c.selectedItem = property.get()
  c.addActionListener {
    @Suppress("UNCHECKED_CAST")
    val item = c.selectedItem as T?
    if (item != null && property.get() != item) property.set(item)
  }
  property.afterChange { if (c.selectedItem != it) c.selectedItem = it }
  return this
}
