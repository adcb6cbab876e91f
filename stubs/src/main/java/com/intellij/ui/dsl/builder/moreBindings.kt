// Stand-in for the host platform: more bindings and cell options of the Kotlin UI DSL (text, numbers, items, apply and reset
// callbacks), each also telling the panel whether the component differs from its property.
@file:JvmName("MoreBindingsKt")
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import java.awt.event.ActionEvent
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty0

/** The property as a MutableProperty. */
fun <T> KMutableProperty0<T>.toMutableProperty(): MutableProperty<T> {
  val prop = this
  return object : MutableProperty<T> {
    override fun get(): T = prop.get()

    override fun set(value: T) = prop.set(value)
  }
}

private fun <T : JComponent, V> Cell<T>.bindChecked(componentGet: (T) -> V, componentSet: (T, V) -> Unit, prop: MutableProperty<V>): Cell<T> {
  bind(componentGet, componentSet, prop)
  val c = component
  c.dialogPanel().registerModifiedCheck { componentGet(c) != prop.get() }
  return this
}

fun <T : JTextComponent> Cell<T>.bindText(prop: MutableProperty<String>): Cell<T> =
  bindChecked({ it.text }, { c, v -> c.text = v }, prop)

fun <T : JTextComponent> Cell<T>.bindText(prop: KMutableProperty0<String>): Cell<T> = bindText(prop.toMutableProperty())

/** The text as an int (a text that is no number is written as 0). */
fun <T : JTextComponent> Cell<T>.bindIntText(prop: MutableProperty<Int>): Cell<T> =
  bindChecked({ it.text.trim().toIntOrNull() ?: 0 }, { c, v -> c.text = v.toString() }, prop)

fun <T : JTextComponent> Cell<T>.bindIntText(prop: KMutableProperty0<Int>): Cell<T> = bindIntText(prop.toMutableProperty())

fun <T : JTextComponent> Cell<T>.bindIntText(getter: () -> Int, setter: (Int) -> Unit): Cell<T> = bindIntText(MutableProperty(getter, setter))

@Suppress("UNCHECKED_CAST")
fun <T, C : JComboBox<T>> Cell<C>.bindItem(getter: () -> T?, setter: (T?) -> Unit): Cell<C> =
  bindChecked({ it.selectedItem as T? }, { c, v -> c.selectedItem = v }, MutableProperty(getter, setter))

@JvmName("bindItemNullable")
fun <T, C : JComboBox<T>> Cell<C>.bindItem(prop: KMutableProperty0<T?>): Cell<C> = bindItem(prop::get, prop::set)

@Suppress("UNCHECKED_CAST")
fun <T : Any, C : JComboBox<T>> Cell<C>.bindItem(prop: KMutableProperty0<T>): Cell<C> =
  bindItem({ prop.get() }, { v -> if (v != null) prop.set(v) })

fun <T : javax.swing.AbstractButton> Cell<T>.bindSelected(prop: MutableProperty<Boolean>): Cell<T> =
  bindChecked({ it.isSelected }, { c, v -> c.isSelected = v }, prop)

/** Sets the component's text. */
fun <T : JTextComponent> Cell<T>.text(text: String): Cell<T> {
  component.text = text
  return this
}

fun <T : JTextField> Cell<T>.columns(columns: Int): Cell<T> {
  component.columns = columns
  return this
}

@JvmName("textAreaColumns")
fun <T : JTextArea> Cell<T>.columns(columns: Int): Cell<T> {
  component.columns = columns
  return this
}

fun <T : JTextArea> Cell<T>.rows(rows: Int): Cell<T> {
  component.rows = rows
  return this
}

@JvmName("comboBoxColumns")
fun <T : ComboBox<*>> Cell<T>.columns(columns: Int): Cell<T> = this

/** Checks the text with the validations, on DialogPanel.validateAll(). */
fun <T : JTextComponent> Cell<T>.textValidation(vararg validations: com.intellij.openapi.ui.validation.DialogValidation.WithParameter<() -> String>): Cell<T> {
  val c = component
  for (v in validations) {
    val validation = v.curry { c.text }
    c.dialogPanel().registerValidator { validation.validate()?.let { ValidationInfo(it.message, c) } }
  }
  return this
}

/** Selects or clears the check box. */
fun <T : javax.swing.JToggleButton> Cell<T>.selected(value: Boolean): Cell<T> {
  component.isSelected = value
  return this
}

