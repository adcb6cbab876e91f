package com.intellij.database.settings

import com.intellij.database.model.DasDataSource
import com.intellij.database.model.ObjectKind
import com.intellij.database.util.SearchPath
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

/** How query files and consoles are named and shown: the console file name, the display-name template, the files tree's decorations. */
@State(name = "QueryFileAppSettings", storages = [Storage("queryFiles.xml")])
class QueryFileAppSettings : PersistentStateComponent<QueryFileAppSettings> {
  /** The name new consoles' files get. */
  var scratchesName: String = "console"
  /** The display name of query files and consoles, with \$NAME\$, \$DATASOURCE\$, \$DATABASE\$, \$SCHEMA\$, \$SEARCH_PATH\$. */
  var scratchesNameTemplate: String = DEFAULT_TEMPLATE
  var showDataSourceNameInFilesTree: Boolean = true
  var useDataSourceColorInFilesTree: Boolean = true
  var useDataSourceIcon: Boolean = true
  /** Whether query files (not only consoles) are shown by the template. */
  var usePatternForQueryFiles: Boolean = false

  override fun getState(): QueryFileAppSettings = this

  override fun loadState(state: QueryFileAppSettings) {
    scratchesName = state.scratchesName
    scratchesNameTemplate = state.scratchesNameTemplate
    showDataSourceNameInFilesTree = state.showDataSourceNameInFilesTree
    useDataSourceColorInFilesTree = state.useDataSourceColorInFilesTree
    useDataSourceIcon = state.useDataSourceIcon
    usePatternForQueryFiles = state.usePatternForQueryFiles
  }

  companion object {
    const val DEFAULT_TEMPLATE: String = "\$NAME\$ [\$DATASOURCE\$]"

    @JvmStatic
    fun getInstance(): QueryFileAppSettings = ApplicationManager.getApplication().getService(QueryFileAppSettings::class.java)

    /** The name as a file name (trimmed), or null when it is empty or holds a character file names may not hold. */
    @JvmStatic
    fun getValidFileNameOrNull(name: String?): String? {
      val trimmed = name?.trim() ?: return null
      if (trimmed.isEmpty() || trimmed == "." || trimmed == "..") return null
      return if (trimmed.any { it < ' ' || it in "/\\:*?\"<>|" }) null else trimmed
    }

    /** The display name of a query file of the data source, by the settings' template. */
    @JvmStatic
    fun getQueryFileDisplayName(name: String, dataSource: DasDataSource?, searchPath: SearchPath?): String {
      val current = SearchPath.getCurrent(searchPath)
      return getQueryFileDisplayName(getInstance().scratchesNameTemplate, name, dataSource?.name ?: "",
                                     current?.findParent(ObjectKind.DATABASE, false)?.name ?: "",
                                     current?.findParent(ObjectKind.SCHEMA, false)?.name ?: "",
                                     current?.displayName ?: "")
    }

    /** The template with its variables replaced. */
    @JvmStatic
    fun getQueryFileDisplayName(template: String, name: String, dataSource: String, database: String, schema: String, searchPath: String): String =
      template.replace("\$NAME\$", name).replace("\$DATASOURCE\$", dataSource).replace("\$DATABASE\$", database)
        .replace("\$SCHEMA\$", schema).replace("\$SEARCH_PATH\$", searchPath).trim()
  }
}
