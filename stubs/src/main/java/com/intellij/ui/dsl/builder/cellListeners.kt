// Stand-in for the host platform: listeners and validations of the UI DSL's cells.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.util.whenTextChangedFromUi
import com.intellij.openapi.util.Disposer
import java.awt.event.ActionEvent
import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.text.JTextComponent

/** Calls the listener with the event and the button whenever the button is pressed (or toggled). */
fun <T : AbstractButton> Cell<T>.actionListener(actionListener: (event: ActionEvent, component: T) -> Unit): Cell<T> {
  val c = component
  c.addActionListener { actionListener(it, c) }
  return this
}

/** Calls the listener with the new state whenever the user toggles the button, until the disposable ends. */
fun <T : AbstractButton> Cell<T>.whenStateChangedFromUi(parentDisposable: Disposable? = null, listener: (Boolean) -> Unit): Cell<T> {
  val c = component
  val actionListener = java.awt.event.ActionListener { listener(c.isSelected) }
  c.addActionListener(actionListener)
  if (parentDisposable != null) Disposer.register(parentDisposable) { c.removeActionListener(actionListener) }
  return this
}

/** Calls the listener with the new text whenever the text of the cell's field (the component or the first text field in it) changes. */
fun <T : JComponent> Cell<T>.whenTextChangedFromUi(parentDisposable: Disposable? = null, listener: (String) -> Unit): Cell<T> {
  firstTextComponent(component)?.whenTextChangedFromUi(parentDisposable, listener)
  return this
}

private fun firstTextComponent(component: java.awt.Component): JTextComponent? {
  if (component is JTextComponent) return component
  if (component is java.awt.Container) component.components.forEach { child -> firstTextComponent(child)?.let { return it } }
  return null
}
