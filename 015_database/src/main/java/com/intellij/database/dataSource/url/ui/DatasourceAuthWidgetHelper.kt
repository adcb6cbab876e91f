/*
 * Turns a list of auth provider parameters into UI controls and lays them out in a six-column grid
 * panel. buildControls maps each parameter kind to a control and creates at most one storage
 * control, which password controls ask for the selected storage through a lambda.
 * fillControlsAndReturnFocused then gives each control its own row, except the storage control,
 * which goes beside the first password control, and returns the first placed component so it can
 * take focus. DatasourceAuthWidgetHelper wraps a non-empty parameter list into a Widget and
 * exposes test hooks on it.
 */
package com.intellij.database.dataSource.url.ui

import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.dataSource.DatabaseAuthProviderParam
import com.intellij.database.dataSource.DatabaseConnectionPoint
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBLabel
import com.intellij.uiDesigner.core.GridLayoutManager
import javax.swing.JComponent
import javax.swing.JPanel
import com.intellij.database.dataSource.DatabaseAuthProvider
import com.intellij.database.dataSource.LocalDataSource
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.TestOnly

/**
 * Returns one control per parameter, in input order; the when has no else, so each parameter
 * subtype must match one of its branches.
 */
internal fun buildControls(
  authParams: List<DatabaseAuthProviderParam<*>>,
  project: Project?,
  credentials: DatabaseCredentials,
  config: DatabaseConnectionPoint,
): List<Control> {
  val controls = mutableListOf<Control>()
  // Only the first StorageParam is used, and the StorageParam branch reuses this single instance,
  // so password controls and the grid refer to the same object.
  val storageParam = authParams.filterIsInstance<DatabaseAuthProviderParam.StorageParam>().firstOrNull()
  val storageControl = storageParam?.let { StorageControl(it, credentials) }
  for (field in authParams) {
    val control: Control = when (field) {
      is DatabaseAuthProviderParam.StorageParam -> storageControl!!
      is DatabaseAuthProviderParam.PasswordParam -> PasswordControl(field, credentials, config) { storageControl!!.getStorage() }
      is DatabaseAuthProviderParam.TextParam -> {
        // Text parameters that offer completion get a completion-aware control; the rest fall back
        // to a plain TextControl.
        field.getCompletion()?.let {
          TextControlWithCompletion(project, field, it)
        } ?: TextControl(field)
      }
      is DatabaseAuthProviderParam.UserParam -> TextControl(field)
      is DatabaseAuthProviderParam.FileParam -> {
        FileControl(project, field, field.description)
      }
      is DatabaseAuthProviderParam.BooleanParam -> CheckBoxControl(field)
      is DatabaseAuthProviderParam.TransientParam -> TransientControl(field)
    }
    controls.add(control)
  }
  return controls
}

internal fun fillControlsAndReturnFocused(panel: JPanel, controls: List<Control>): JComponent? {
  val storageControl = controls.filterIsInstance<StorageControl>().firstOrNull()
  // The storage control takes no row of its own, so four controls including storage give three
  // rows; coerceAtLeast(1) keeps at least one grid row when nothing else is left.
  val rowCount = if (storageControl == null) controls.size else controls.size - 1
  panel.layout = GridLayoutManager(rowCount.coerceAtLeast(1), 6)

  var focus: JComponent? = null
  var row = 0
  var passwordPlaced = false
  for (control in controls) {
    if (control is StorageControl) {
      continue
    }
    // the storage control shares its row with the first password control
    val placed = if (control is PasswordControl && !passwordPlaced) {
      passwordPlaced = true
      place(panel, row, control, storageControl)
    } else {
      place(panel, row, control)
    }
    // place returns null for a control with no component, so focus goes to the first control that
    // actually placed one, while the row counter still advances.
    if (focus == null) focus = placed
    row++
  }
  return focus
}

/**
 * Without a label or companion, the component gets the whole row; otherwise the main control and
 * the companion share the six columns.
 */
private fun place(panel: JPanel, row: Int, control: Control, additionalControl: Control? = null): JComponent? {
  val component: JComponent = control.uiComponent ?: return null
  if (control.label == null && additionalControl == null) {
    panel.add(component, DatabaseUIUtils.createRowConstraints(row))
    return component
  }
  // With a companion width of 2, rowLength is 4, so the main control spans columns 0 to 3 and the
  // companion starts at column 4, spanning 2.
  val additionalControlWidth = 2
  val rowLength = 6 - additionalControlWidth

  val controlsPlacements = mutableListOf<PlacementInfo>()
  if (additionalControl != null) {
    val info = PlacementInfo(additionalControl, row, rowLength, additionalControlWidth)
    controlsPlacements.add(info)
  }
  val mainControl = PlacementInfo(control, row, 0, rowLength)
  // Inserting at index 0 adds the main control to the panel before the companion.
  controlsPlacements.add(0, mainControl)
  controlsPlacements.forEach {
    addControl(panel, it)
  }

  return component
}

/**
 * A label takes the first column of the span and the component gets the rest, so column 0 with
 * span 4 puts the label at 0 and the component at column 1 with span 3.
 */
private fun addControl(panel: JPanel, placement: PlacementInfo) {
  val component = placement.control.uiComponent ?: return
  val row = placement.row
  var column = placement.column
  var columnSpan = placement.columSpan
  val labelString = placement.control.label
  if (labelString != null) {
    val label = JBLabel(labelString)
    label.labelFor = component
    // Only labels that do not start the row get the inner border that sets them apart from the
    // control to their left.
    if (column != 0) {
      label.border = DatabaseUIUtils.innerLabelBorder()
    }
    panel.add(label, DatabaseUIUtils.createLabelConstraints(row, column, label.preferredSize.getWidth()))
    columnSpan--
    column++
  }

  panel.add(component, DatabaseUIUtils.createSimpleConstraints(row, column, columnSpan))
}

object DatasourceAuthWidgetHelper {
  @JvmStatic
  fun buildWidget(authParams: List<DatabaseAuthProviderParam<*>>,
                  project: Project?,
                  credentials: DatabaseCredentials,
                  config: DatabaseConnectionPoint): DatabaseAuthProvider.AuthWidget? {
    // An empty parameter list yields no widget, so callers receive null instead of an empty panel.
    if (authParams.isEmpty()) {
      return null
    }
    return Widget(authParams, project, credentials, config)
  }

  @JvmStatic
  @TestOnly
  fun setPasswordStorage(widget: DatabaseAuthProvider.AuthWidget?, storage: LocalDataSource.Storage) {
    (widget as? Widget)?.setPasswordStorageForTest(storage)
  }

  @JvmStatic
  @TestOnly
  fun setPassword(widget: DatabaseAuthProvider.AuthWidget?, password: String?) {
    (widget as? Widget)?.setPasswordForTest(password)
  }

  @JvmStatic
  @TestOnly
  fun getVisiblePassword(widget: DatabaseAuthProvider.AuthWidget?): String? {
    return (widget as? Widget)?.getVisiblePasswordForTest()
  }
}
