/*
 * Each time the init-script editor field is shown, it sets the field's language to the dialect the
 * supplier returns at that moment, not a dialect fixed at construction.
 */
package com.intellij.database.dataSource

import com.intellij.database.view.DatabaseDialogsHelper
import com.intellij.sql.dialects.SqlLanguageDialect
import com.intellij.ui.EditorTextField
import com.intellij.util.ui.update.Activatable
import java.util.function.Supplier

class DataSourceOptionsPanelInitScriptLanguageUpdater(private val initScript: EditorTextField, private val dialect: Supplier<out SqlLanguageDialect?>) : Activatable {
  override fun showNotify() {
    DatabaseDialogsHelper.setTextFieldLanguage(initScript, dialect.get())
  }
}
