// Stand-in for the host platform: bindings, validation and button groups of the Kotlin UI DSL. A binding sets the
// component from its property when made and on DialogPanel.reset(), and the property from the component on apply().
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.layout.ComponentPredicate
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JRadioButton
import javax.swing.JToggleButton
import javax.swing.SwingUtilities
import javax.swing.text.JTextComponent
import kotlin.reflect.KMutableProperty0

interface MutableProperty<T> {
  fun get(): T

  fun set(value: T)
}

/** The property, reading null as [defaultValue]. */
fun <T : Any> KMutableProperty0<T?>.toNonNullableProperty(defaultValue: T): MutableProperty<T> {
  val prop = this
  return object : MutableProperty<T> {
    override fun get(): T = prop.get() ?: defaultValue

    override fun set(value: T) = prop.set(value)
  }
}

internal fun JComponent.dialogPanel(): DialogPanel =
  this as? DialogPanel ?: SwingUtilities.getAncestorOfClass(DialogPanel::class.java, this) as DialogPanel

fun <T : JComponent, V> Cell<T>.bind(componentGet: (T) -> V, componentSet: (T, V) -> Unit, prop: MutableProperty<V>): Cell<T> {
  componentSet(component, prop.get())
  component.dialogPanel().registerBinding({ prop.set(componentGet(component)) }, { componentSet(component, prop.get()) })
  return this
}

fun <T : JTextComponent> Cell<T>.bindText(getter: () -> String, setter: (String) -> Unit): Cell<T> =
  bind({ it.text }, { c, v -> c.text = v }, object : MutableProperty<String> {
    override fun get(): String = getter()

    override fun set(value: String) = setter(value)
  })


/** Whether the button is selected, as it changes. */
val <T : JToggleButton> Cell<T>.selected: ComponentPredicate
  get() {
    val button = component
    return object : ComponentPredicate() {
      override fun invoke(): Boolean = button.isSelected

      override fun addListener(listener: (Boolean) -> Unit) {
        button.addChangeListener { listener(button.isSelected) }
      }
    }
  }

/** Radio buttons of which one is selected, each standing for a value. */
class ButtonsGroup internal constructor() {
  internal val group = ButtonGroup()

  internal val buttons = ArrayList<Pair<JRadioButton, Any?>>()

  /** Selects the button of the property's value, and sets the property to the selected button's value on apply. */
  @Suppress("UNCHECKED_CAST")
  fun <T> bind(prop: MutableProperty<T>): ButtonsGroup {
    fun reset() {
      buttons.firstOrNull { it.second == prop.get() }?.first?.isSelected = true
    }
    reset()
    buttons.first().first.dialogPanel().registerBinding({
      buttons.firstOrNull { it.first.isSelected }?.let { prop.set(it.second as T) }
    }, ::reset)
    return this
  }

  /** Binds the group to the property; the type names the values' enum class. */
  fun <T> bind(prop: MutableProperty<T>, type: Class<T>): ButtonsGroup = bind(prop)

  internal companion object {
    /** The groups being built, innermost last: a radio button made in a row joins the innermost. */
    val building = ArrayList<ButtonsGroup>()
  }
}

fun <T> ButtonsGroup.bind(getter: () -> T, setter: (T) -> Unit): ButtonsGroup = bind(MutableProperty(getter, setter))

fun <T> ButtonsGroup.bind(prop: KMutableProperty0<T>): ButtonsGroup = bind(object : MutableProperty<T> {
  override fun get(): T = prop.get()

  override fun set(value: T) = prop.set(value)
})


/** A property given by its getter and setter. */
fun <T> MutableProperty(getter: () -> T, setter: (value: T) -> Unit): MutableProperty<T> = object : MutableProperty<T> {
  override fun get(): T = getter()

  override fun set(value: T) = setter(value)
}

/** The property as one that may hold null (a null is not written back). */
fun <T : Any> KMutableProperty0<T>.toNullableProperty(): MutableProperty<T?> {
  val prop = this
  return MutableProperty({ prop.get() }, { if (it != null) prop.set(it) })
}

fun <T : javax.swing.AbstractButton> Cell<T>.bindSelected(prop: KMutableProperty0<Boolean>): Cell<T> =
  bind({ it.isSelected }, { c, v -> c.isSelected = v }, MutableProperty({ prop.get() }, { prop.set(it) }))

fun <T : javax.swing.AbstractButton> Cell<T>.bindSelected(getter: () -> Boolean, setter: (Boolean) -> Unit): Cell<T> =
  bind({ it.isSelected }, { c, v -> c.isSelected = v }, MutableProperty(getter, setter))

@Suppress("UNCHECKED_CAST")
fun <T, C : javax.swing.JComboBox<T>> Cell<C>.bindItem(prop: MutableProperty<T?>): Cell<C> =
  bind({ it.selectedItem as T? }, { c, v -> c.selectedItem = v }, prop)

fun <T : javax.swing.JSpinner> Cell<T>.bindIntValue(prop: KMutableProperty0<Int>): Cell<T> =
  bind({ (it.value as Number).toInt() }, { c, v -> c.value = v }, MutableProperty({ prop.get() }, { prop.set(it) }))

fun <T : javax.swing.JSpinner> Cell<T>.bindIntValue(getter: () -> Int, setter: (Int) -> Unit): Cell<T> =
  bind({ (it.value as Number).toInt() }, { c, v -> c.value = v }, MutableProperty(getter, setter))

@JvmName("bindTextOfBrowseField")
fun <T : com.intellij.openapi.ui.TextFieldWithBrowseButton> Cell<T>.bindText(getter: () -> String, setter: (String) -> Unit): Cell<T> =
  bind({ it.text }, { c, v -> c.text = v }, MutableProperty(getter, setter))

@JvmName("bindTextOfBrowseFieldProperty")
fun <T : com.intellij.openapi.ui.TextFieldWithBrowseButton> Cell<T>.bindText(prop: KMutableProperty0<String>): Cell<T> =
  bindText({ prop.get() }, { prop.set(it) })

@JvmName("bindTextOfHistoryBrowseField")
fun <T : com.intellij.ui.TextFieldWithHistoryWithBrowseButton> Cell<T>.bindText(getter: () -> String, setter: (String) -> Unit): Cell<T> =
  bind({ it.text }, { c, v -> c.text = v }, MutableProperty(getter, setter))
