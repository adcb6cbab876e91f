package com.jetbrains.cidr.cpp.cmake.actions.newFile.base

import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.jetbrains.cidr.lang.CidrLangBundle
import java.awt.FlowLayout
import java.util.Vector
import javax.swing.DefaultComboBoxModel
import javax.swing.JButton
import javax.swing.JPanel

/**
 * The form of a new target: its name (unique among the targets) and type; "Add" lists it with the targets, checked and
 * focused, and closes the form.
 */
abstract class NewTargetFieldBase<T : NewFileTarget<*>, TT : TargetType>(
  types: List<TT>,
  private val focusedTarget: GraphProperty<T?>,
  private val targets: GraphProperty<List<T>>,
  private val existingTargetNames: GraphProperty<Set<String>>,
  private val selectedTargets: GraphProperty<List<T>>,
) : JPanel(FlowLayout(FlowLayout.LEFT)), Disposable {
  private val nameField = JBTextField().apply { columns = 16 }
  private val typeBox = ComboBox<TT>(DefaultComboBoxModel(Vector(types))).apply {
    renderer = javax.swing.DefaultListCellRenderer().let { base ->
      javax.swing.ListCellRenderer<TT> { list, value, index, selected, focus ->
        base.getListCellRendererComponent(list, value?.presentableName, index, selected, focus)
      }
    }
  }
  private val problem = JBLabel()

  init {
    add(JBLabel(CidrLangBundle.message("create.new.target.name")).apply { labelFor = nameField })
    add(nameField)
    add(JBLabel(CidrLangBundle.message("create.new.target.type")).apply { labelFor = typeBox })
    add(typeBox)
    add(JButton(CidrLangBundle.message("create.new.target.add")).apply { addActionListener { addTarget() } })
    add(problem)
  }

  /** The target to be defined in the build file under that name. */
  protected abstract fun createTarget(name: String, type: TT): T

  private fun addTarget() {
    val name = nameField.text.trim()
    problem.text = when {
      name.isEmpty() -> CidrLangBundle.message("create.new.target.name.empty")
      name in existingTargetNames.get() -> CidrLangBundle.message("create.new.target.name.exists", name)
      else -> ""
    }
    if (problem.text.isNotEmpty()) return
    @Suppress("UNCHECKED_CAST")
    val target = createTarget(name, typeBox.selectedItem as TT)
    existingTargetNames.set(existingTargetNames.get() + name)
    targets.set(targets.get() + target)
    selectedTargets.set(selectedTargets.get() + target)
    focusedTarget.set(target)
    nameField.text = ""
  }

  override fun dispose() {}
}
