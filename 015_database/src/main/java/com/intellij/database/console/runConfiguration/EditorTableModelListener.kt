/*
 * Reruns the settings editor's analysis on any table model change, without refreshing the
 * language.
 */
package com.intellij.database.console.runConfiguration

import javax.swing.event.TableModelEvent
import javax.swing.event.TableModelListener

class EditorTableModelListener(private val editor: DatabaseScriptRunConfigurationSettingsEditor) : TableModelListener {
  override fun tableChanged(e: TableModelEvent) {
    editor.analyse()
  }
}
