/*
 * These helpers back the target combo box in the task's settings dialog. Each one converts between
 * the state's two fields (an explicit name and a predefined CMake target name) and the items the
 * combo box shows. stateToItem works out the item to select from the state. getComboItem reads the
 * selection or the typed text, and itemToState writes it back. targetsComboBox fills the model and
 * connects these steps through one MutableProperty binding.
 */
@file:JvmName("CMakeExplicitTargetBeforeRunTaskProviderKt")

package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.ui.ComboboxSpeedSearch
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Row
import com.intellij.util.text.nullize
import com.jetbrains.cidr.cpp.cmake.model.CMakeTarget
import com.jetbrains.cidr.execution.BuildTargetData
import com.jetbrains.cidr.execution.CidrRunConfigurationEditorUtil
import com.jetbrains.cidr.ui.ActionItemsComboBox
import com.jetbrains.cidr.ui.InvalidItem
import com.jetbrains.cidr.ui.SortedCollectionComboBoxModel
import java.awt.Dimension

@JvmField
internal val ID = Key.create<CMakeExplicitTargetBeforeRunTask>("CMake.Explicit.Target")

internal fun canExecuteTask(configuration: RunConfiguration) = configuration is CMakeAppRunConfiguration

internal fun Row.targetsComboBox(project: Project,
                                 state: CMakeExplicitTargetBeforeRunTaskState): Cell<ActionItemsComboBox<Any>> {
  val configurationHelper = CMakeBuildConfigurationHelper(project)
  // Sort keys put the editable explicit entry first, then all, install and clean, and then CMake
  // targets and any other items, all sharing key 100.
  val model = SortedCollectionComboBoxModel<Any>(compareBy {
    when (it) {
      is ExplicitTargetItem -> 0
      is AllTargetItem -> 10
      is InstallTargetItem -> 11
      is CleanTargetItem -> 12
      else -> 100
    }
  })
  model.add(AllTargetItem)
  model.add(InstallTargetItem)
  model.add(CleanTargetItem)
  model.addAll(configurationHelper.targets)
  // A stored name such as CleanTargetItem.targetName maps to an item that is already in the model.
  // In that case an empty ExplicitTargetItem is added instead, so the list always holds exactly
  // one explicit entry.
  val explicitTargetNameItem = state.explicitTargetName?.let(::explicitTargetNameToItem)
  if (explicitTargetNameItem is ExplicitTargetItem) {
    model.add(explicitTargetNameItem)
  }
  else {
    model.add(ExplicitTargetItem(null))
  }

  val cell = cell(ActionItemsComboBox<Any> { it is ExplicitTargetItem }).applyToComponent {
    setModel(model)
    renderer = Renderer(configurationHelper)
    // The width is raised to at least 300 while the current minimum height is kept.
    minimumSize = Dimension(300, minimumSize.height)

    ComboboxSpeedSearch.installOn(this)
    // The selection is set from the state once here. The binding below repeats this on reset and
    // writes the value back on apply.
    resetComboItem(this, state.stateToItem(configurationHelper))
  }
  val property = MutableProperty({ state.stateToItem(configurationHelper) }, { state.itemToState(it) })

  return cell.bind(::getComboItem, ::resetComboItem, property)
}

internal fun getComboItem(comboBox: ActionItemsComboBox<Any>): Any? =
  // Text typed into the editable combo box is taken as an explicit target name
  if (comboBox.isEditable && comboBox.editor.item is String)
    ExplicitTargetItem(comboBox.editor.item as String)
  else
    comboBox.selectedItem

internal fun resetComboItem(comboBox: ActionItemsComboBox<Any>, item: Any?) {
  // Only an InvalidPredefinedTargetItem is passed on as the invalid item; every other item is
  // selected normally.
  val invalidItem = if (item is InvalidPredefinedTargetItem) item else null
  CidrRunConfigurationEditorUtil.setSelectedItem(comboBox, item, invalidItem)
}

/**
 * Every branch leaves at most one of the two fields non-null. Blank text such as "  " is nullized,
 * which clears both fields.
 */
private fun CMakeExplicitTargetBeforeRunTaskState.itemToState(comboItem: Any?) {
  when (comboItem) {
    null -> {
      explicitTargetName = null
      predefinedTargetName = null
    }
    is ExplicitTargetItemBase -> {
      explicitTargetName = comboItem.targetName.nullize(nullizeSpaces = true)
      predefinedTargetName = null
    }
    is String -> {
      explicitTargetName = comboItem.nullize(nullizeSpaces = true)
      predefinedTargetName = null
    }
    is CMakeTarget -> {
      explicitTargetName = null
      predefinedTargetName = comboItem.name
    }
    is InvalidItem<*> -> {
      explicitTargetName = null
      // The name of a predefined target that could not be found is kept, so the setting survives
      // while that target is missing.
      predefinedTargetName = (comboItem.value as InvalidPredefinedTargetItem?)?.predefinedTarget
    }
    else -> {
      explicitTargetName = null
      predefinedTargetName = null
    }
  }
}

private fun explicitTargetNameToItem(name: String): ExplicitTargetItemBase = when (name) {
  AllTargetItem.targetName -> AllTargetItem
  CleanTargetItem.targetName -> CleanTargetItem
  InstallTargetItem.targetName -> InstallTargetItem
  else -> ExplicitTargetItem(name)
}

/**
 * The explicit name is checked first. A predefined name is looked up in the project's targets
 * inside a read action. If no target is found, the name becomes an InvalidPredefinedTargetItem so
 * the combo can still show it, and if both fields are null the result is null.
 */
private fun CMakeExplicitTargetBeforeRunTaskState.stateToItem(configurationHelper: CMakeBuildConfigurationHelper): Any? {
  explicitTargetName?.let {
    return explicitTargetNameToItem(it)
  }

  predefinedTargetName?.let {
    val buildTargetData = BuildTargetData(configurationHelper.projectName, it)
    val buildTarget = runReadAction { configurationHelper.findTarget(buildTargetData) }
    if (buildTarget != null) {
      return buildTarget
    }
    else {
      return InvalidPredefinedTargetItem(it)
    }
  }

  return null
}
