// Stand-in for the host platform.
@file:JvmName("BindUtil")
package com.intellij.openapi.observable.util

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import javax.swing.JComponent
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener
import javax.swing.text.JTextComponent

/** The component is visible while the property is true. */
fun <C : JComponent> C.bindVisible(property: ObservableProperty<Boolean>): C = apply {
  isVisible = property.get()
  property.afterChange { isVisible = it }
}

/** The field's text and the property follow each other. */
fun <C : JTextComponent> C.bind(property: ObservableMutableProperty<String>): C = apply {
  text = property.get()
  property.afterChange { if (text != it) text = it }
  document.addDocumentListener(object : DocumentListener {
    override fun insertUpdate(e: DocumentEvent) = changed()
    override fun removeUpdate(e: DocumentEvent) = changed()
    override fun changedUpdate(e: DocumentEvent) = changed()
    private fun changed() {
      if (property.get() != text) property.set(text)
    }
  })
}
