package com.intellij.sql.editor

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

/** The SQL editors' tab settings, for all projects: whether the tabs' titles are shortened. */
@State(name = "SqlEditorTabsSettings", storages = [Storage("sqlEditorTabs.xml")])
class SqlEditorTabsSettings : PersistentStateComponent<SqlEditorTabsSettings> {
  var isShortenTabNames: Boolean = false

  override fun getState(): SqlEditorTabsSettings = this

  override fun loadState(state: SqlEditorTabsSettings) {
    isShortenTabNames = state.isShortenTabNames
  }

  companion object {
    @JvmStatic
    fun getInstance(): SqlEditorTabsSettings = ApplicationManager.getApplication().getService(SqlEditorTabsSettings::class.java)
  }
}
