package com.intellij.database.model.migration

import com.intellij.database.script.generator.ScriptingOptions
import com.intellij.database.script.generator.ScriptingTask
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Ref
import com.intellij.util.ui.UIUtil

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
