package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.project.Project
import com.intellij.ui.EditorTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.openapi.diagnostic.logger
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.SimpleColoredComponent
import kotlinx.coroutines.CoroutineScope
import java.awt.Color
import java.awt.Component
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.Insets
import java.awt.RenderingHints
import javax.swing.JList
import javax.swing.ListCellRenderer
import javax.swing.border.AbstractBorder

internal val LOG: Logger = logger<CMakeGeneratorComboBox>()

/** The generator combo box's items: "Default" and "None" first, the generators CMake reports after them. */
internal class CMakeGeneratorComboBoxClosure(items: List<CMakeGeneratorComboBox.Item>, private val comboBox: CMakeGeneratorComboBox) :
  CollectionComboBoxModel<CMakeGeneratorComboBox.Item>(items.toMutableList(), items.first())

/**
 * Draws an item: a predefined generator by its name; "Default", "None" and a custom generator as they describe
 * themselves; while the generators load, the last entry is followed by the loading text.
 */
internal class CMakeGeneratorComboBoxItemRenderer(private val comboBox: CMakeGeneratorComboBox) : ListCellRenderer<CMakeGeneratorComboBox.Item?> {
  private val component = SimpleColoredComponent()

  override fun getListCellRendererComponent(list: JList<out CMakeGeneratorComboBox.Item?>, value: CMakeGeneratorComboBox.Item?, index: Int,
                                            selected: Boolean, focused: Boolean): Component {
    component.clear()
    component.icon = null
    component.iconOnTheRight = false
    when (value) {
      is CMakeGeneratorComboBox.Customizable -> value.customize(component, comboBox)
      null -> {}
      else -> component.append(value.toString())
    }
    if (index == list.model.size - 1 && comboBox.isLoading) component.append("  ${comboBox.separatorText}")
    component.isOpaque = selected
    if (selected) component.background = list.selectionBackground
    return component
  }
}

/** Puts the generators found into the combo box (on the UI thread). */
internal class CMakeGeneratorComboBoxUpdateGeneratorListClosure(
  private val comboBox: CMakeGeneratorComboBox,
  private val result: CMakeGeneratorComboBox.GenerationGetResult,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    comboBox.setGeneratorItems(result)
  }
}

/** The generator combo box of a profile's page: the generators of the profile's toolchain, the selection bound to the property. */
internal fun Row.generatorComboBox(
  project: Project,
  toolchainNameProperty: ObservableMutableProperty<String?>,
  generatorProperty: ObservableMutableProperty<CMakeGeneratorComboBox.Item>,
): Cell<CMakeGeneratorComboBox> {
  val comboBox = CMakeGeneratorComboBox(project, toolchainNameProperty.transform({ it.orEmpty() }, { it }))
  comboBox.selectedItem = generatorProperty.get()
  comboBox.addActionListener {
    val item = comboBox.selectedItem as? CMakeGeneratorComboBox.Item ?: return@addActionListener
    if (item != generatorProperty.get()) generatorProperty.set(item)
  }
  generatorProperty.afterChange { if (comboBox.selectedItem != it) comboBox.selectedItem = it }
  return cell(comboBox)
}

/** A rounded line around an options field's editor. */
internal class RoundedEditorTextFieldBorder(private val textField: EditorTextField, private val editor: EditorEx) : AbstractBorder() {
  override fun paintBorder(c: Component, g: Graphics, x: Int, y: Int, width: Int, height: Int) {
    val g2 = g.create() as Graphics2D
    try {
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
      g2.color = if (textField.isEnabled) Color.GRAY else Color.LIGHT_GRAY
      g2.drawRoundRect(x, y, width - 1, height - 1, 8, 8)
    }
    finally {
      g2.dispose()
    }
  }

  override fun getBorderInsets(c: Component): Insets = Insets(3, 6, 3, 6)
}
