/*
 * Keeps the settings editor in step with its list model. Every add, remove or content change
 * refreshes the editor's language first and then reruns its analysis.
 */
package com.intellij.database.console.runConfiguration

import javax.swing.event.ListDataEvent
import javax.swing.event.ListDataListener

class EditorListModelListener(private val editor: DatabaseScriptRunConfigurationSettingsEditor) : ListDataListener {
  override fun contentsChanged(e: ListDataEvent) {
    editor.updateLanguage()
    editor.analyse()
  }

  override fun intervalRemoved(e: ListDataEvent) {
    editor.updateLanguage()
    editor.analyse()
  }

  override fun intervalAdded(e: ListDataEvent) {
    editor.updateLanguage()
    editor.analyse()
  }
}
