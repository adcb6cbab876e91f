/*
 * Builds a panel of controls for scripting options and reports user edits through a callback. Each
 * option from ScriptingOptionStatic.SCRIPTING_OPTIONS gets a combo box if it is an enum option or
 * a checkbox if it is a boolean option, and the controls are ordered with selectors before
 * checkboxes. Each UiOption stores the option's current value, and its listener updates that value
 * from the control. Programmatic changes raise the uiOptionsModifying counter so that the
 * listeners skip the callback. gatherOptions then returns only the values that differ from their
 * defaults.
 */
package com.intellij.database.script.generator.ui

import com.intellij.database.script.generator.CustomScriptingOptions
import com.intellij.database.script.generator.DefaultScriptingOptions
import com.intellij.database.script.generator.ScriptGenerators
import com.intellij.database.script.generator.ScriptingOption
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.database.script.generator.ScriptingOptions
import com.intellij.database.script.generator.ScriptingTask
import com.intellij.database.script.generator.dbms
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.components.CheckBox
import com.intellij.ui.components.panels.VerticalLayout

import java.awt.BorderLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.SortedSet
import java.util.TreeMap
import java.util.TreeSet
import java.util.concurrent.atomic.AtomicInteger

import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class ScriptOptionsPanel(private val callback: () -> Unit) {

  /**
   * Must be declared before uiOptions, because that initializer adds each control to this panel as
   * it runs.
   */
  val component: JComponent = JPanel(VerticalLayout(4), false)
  /**
   * A counter rather than a flag, because adjustOptionsUI nests adjustOptionsVisibility, which
   * takes it to 2 and then back to 0.
   */
  private val uiOptionsModifying = AtomicInteger()
  private val uiOptions = prepareOptionComponents().also { for (o in it) component.add(o.component) }
  /**
   * Maps each option to its UiOption for lookups by option in getCurrentValue and setCurrentValue.
   */
  private val uiOptionsIndex = uiOptions.associateBy({ it.option }, { it })

  fun adjustOptionsVisibility(task: ScriptingTask?) {
    changingUiOptions {
      val category = task?.category
      val generator = task?.let { ScriptGenerators.forDbms(it.dbms) }
      val providedOptions = generator?.availableOptions(task)

      for ((_, option, component) in uiOptions) {
        // A control is shown only if all three checks pass. A null task always hides it, because a
        // null generator makes the second check false.
        component.isVisible = category in option.applicableCategories &&
                              generator?.isOptionSupported(option) == true &&
                              (providedOptions == null || option in providedOptions)
      }
    }
    component.revalidate()
  }

  fun adjustOptionsUI(task: ScriptingTask?, currentOptions: ScriptingOptions) {
    changingUiOptions {
      adjustOptionsVisibility(task)
      // Runs inside the outer changingUiOptions, so the control events raised by setValue do not
      // call the callback.
      uiOptions.forEach { setValue(it, currentOptions[it.option]) }
    }
    component.revalidate()
  }

  /**
   * Stores the value before updating the control. Listener events caused by the control change
   * write the same value back.
   */
  private fun setValue(uiOption: UiOption, v: Any) {
    val (_, option, component) = uiOption
    uiOption.value = v
    when {
      option.isBoolean -> (component as JCheckBox).isSelected = uiOption.value as Boolean
      option.isEnum -> (component as LabeledComponent).component.let { it as ComboBox<*> }.selectedItem = uiOption.value
    }
  }

  /**
   * Returns the options whose controls are visible, in sorted panel order.
   */
  fun currentOptions() = uiOptions.mapNotNull { if (it.component.isVisible) it.option else null }
  fun getCurrentValue(option: ScriptingOption<*>) = uiOptionsIndex[option]?.value
  /**
   * Null values and options that have no control are ignored. This path does not raise the
   * counter, so control events raised here do reach the callback.
   */
  fun setCurrentValue(option: ScriptingOption<*>, value: Any?) {
    if (value != null) {
      uiOptionsIndex[option]?.let { setValue(it, value) }
    }
  }

  /**
   * Try to collect only changed options.
   */
  fun gatherOptions(): ScriptingOptions {
    val map = TreeMap<ScriptingOption<*>, Any>()
    // Example: if every control still holds its default, the map stays empty and
    // DefaultScriptingOptions is returned.
    uiOptions.forEach { if (it.value != it.option.defaultValue) map.put(it.option, it.value) }
    return if (map.isEmpty()) DefaultScriptingOptions else CustomScriptingOptions(map)
  }

  private fun processOptionChange() {
    // Skips the callback while any changingUiOptions block is running.
    if (uiOptionsModifying.get() > 0) return
    callback()
  }

  private fun prepareOptionComponents(): SortedSet<UiOption> {
    val uiOptions = TreeSet<UiOption>()
    for (option in ScriptingOptionStatic.SCRIPTING_OPTIONS) {
      // Options that are neither enum nor boolean get no control and do not appear in the panel.
      when {
        option.isEnum -> {
          val itemSelector = ComboBox(option.items.toTypedArray()).apply {
            toolTipText = option.description
          }
          val o = LabeledComponent(option.displayName + ":", itemSelector).let {
            it.isVisible = false // set by adjustOptionsVisibility
            UiOption(OptionGroup.SELECTOR, option, it, option.defaultValue)
          }
          itemSelector.addActionListener {
            // A selection that is not an Enum falls back to the option's default value.
            o.value = itemSelector.selectedItem as? Enum<*> ?: option.defaultValue
            processOptionChange()
          }
          uiOptions += o
        }

        option.isBoolean -> {
          // A default that is not a Boolean starts the checkbox unchecked.
          val checkbox = CheckBox(option.displayName, option.defaultValue as? Boolean ?: false).apply {
            toolTipText = option.description
          }
          val o = UiOption(OptionGroup.CHECKBOX, option, checkbox, option.defaultValue).also {
            checkbox.isVisible = false // set by adjustOptionsVisibility
          }
          checkbox.addItemListener {
            o.value = checkbox.isSelected
            processOptionChange()
          }
          uiOptions += o
        }
      }
    }
    return uiOptions
  }

  private fun changingUiOptions(op: () -> Unit) {
    uiOptionsModifying.incrementAndGet()
    try {
      op()
    }
    finally {
      // Decrements in finally so that an exception in op cannot leave the callback suppressed.
      uiOptionsModifying.decrementAndGet()
    }
  }

  private enum class OptionGroup { SELECTOR, CHECKBOX }

  private data class UiOption(
    val groupOrder: OptionGroup,
    val option: ScriptingOption<*>,
    val component: JComponent,
    var value: Any,
  ) : Comparable<UiOption> {

    override fun compareTo(other: UiOption): Int {
      // The TreeSet orders by group first, then by option. Two entries with the same group and
      // option compare as equal, so only one of them is kept.
      return compareValuesBy(this, other, { it.groupOrder }, { it.option })
    }
  }

  class LabeledComponent(@NlsContexts.Label labelText: String, val component: JComponent) : JPanel(BorderLayout(), false) {
    val label = JLabel("$labelText ")

    init {
      add(label, BorderLayout.WEST)
      add(component, BorderLayout.CENTER)
      // Clicking the label moves keyboard focus to the wrapped control.
      label.addMouseListener(object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent) {
          component.requestFocus()
        }
      })
    }
  }
}
