package com.intellij.database.model.migration

import com.intellij.database.DatabaseBundle.message
import com.intellij.database.script.generator.ScriptingOptions
import com.intellij.database.script.generator.ScriptingTask
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.database.script.generator.ui.ScriptOptionsPanel
import com.intellij.openapi.util.Ref
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.util.ui.UIUtil
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel

internal fun createOptionsPopup(
  request: DbMigrationRequest,
  task: ScriptingTask,
  onScriptingOptionsChange: (ScriptingOptions) -> Unit,
  onIgnoreImplicitChange: () -> Unit,
  onIgnoreCaseChange: () -> Unit
): JBPopup {
  // The Ref lets the change callback reach the panel before the panel exists; the callback must
  // not fire during construction, since panel.get() is still null then.
  val panel = Ref.create<DbMigrationOptionsPanel>()
  panel.set(DbMigrationOptionsPanel(
    request,
    { onScriptingOptionsChange(panel.get().gatherOptions()) },
    onIgnoreImplicitChange,
    onIgnoreCaseChange,
  ))
  // Runs after the Ref is filled, so any callback it triggers can read the panel.
  panel.get().adjustOptionsUI(task)

  val component = panel.get().component
  UIUtil.addInsets(component, UIUtil.PANEL_REGULAR_INSETS)
  // The component is also the preferred focus target, so setRequestFocus moves focus into the
  // options.
  return JBPopupFactory.getInstance().createComponentPopupBuilder(component, component).setRequestFocus(true).createPopup()
}

/**
 * The migration's options: the script's (those the task's generator supports), and whether implicit objects and source code
 * are left out of the comparison. A change of the script's options is handed on; a change of the flags is saved in the request
 * first.
 */
internal class DbMigrationOptionsPanel(
  private val request: DbMigrationRequest,
  onScriptingOptionsChange: () -> Unit,
  private val onIgnoreImplicitChange: () -> Unit,
  private val onIgnoreCaseChange: () -> Unit,
) {
  private val scriptOptions = ScriptOptionsPanel(onScriptingOptionsChange)
  private val ignoreImplicit = JCheckBox(message("migration.options.ignore.implicit.objects"), request.options.ignoreImplicitObjects)
  private val ignoreSourceCode = JCheckBox(message("migration.options.ignore.source.code"), request.options.ignoreSourceCode)

  val component: JComponent = JPanel(VerticalLayout(4)).apply {
    add(ignoreImplicit)
    add(ignoreSourceCode)
    add(scriptOptions.component)
  }

  init {
    ignoreImplicit.addActionListener {
      request.saveIgnoreImplicitObjects(ignoreImplicit.isSelected)
      onIgnoreImplicitChange()
    }
    // the alternate copies are made with or without their source code: the diff is made anew
    ignoreSourceCode.addActionListener {
      request.saveIgnoreSourceCode(ignoreSourceCode.isSelected)
      onIgnoreCaseChange()
    }
  }

  fun adjustOptionsUI(task: ScriptingTask) = scriptOptions.adjustOptionsUI(task, request.options.scriptingOptions)

  fun gatherOptions(): ScriptingOptions = scriptOptions.gatherOptions()
}
