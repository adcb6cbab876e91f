/*
 * Moves data source settings between the clipboard, text and project storage. Copying exports
 * settings to text and places it on the clipboard with the data source ids. Pasting reads that
 * text back, either from the settings flavor or from plain text. Imported data sources either go
 * straight into project storage or are opened in the manager dialog, and afterwards the database
 * view is refreshed and the new nodes are selected. A test password carried in additional
 * properties is moved into credential storage before a data source is kept.
 */
package com.intellij.database.actions

import com.intellij.credentialStore.OneTimeString
import com.intellij.database.BasicModelRegistry
import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.dataSource.DataSourceSerializedSettingsTransferable
import com.intellij.database.dataSource.DataSourceSettingsCapsule
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.DatabaseCredentialsAuthProvider
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.exportDataSourcesSettings
import com.intellij.database.dataSource.importDataSourceFromText
import com.intellij.database.dataSource.isDataSourceSettings
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.view.DataSourceNode
import com.intellij.database.view.DatabaseView
import com.intellij.database.view.ui.DataSourceManagerDialog
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.DefaultProjectFactory
import com.intellij.openapi.project.Project
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import kotlin.jvm.JvmName

/**
 * Returns null and leaves the clipboard unchanged when the export yields nothing. Otherwise it
 * returns the same text that it placed on the clipboard.
 */
fun doCopyDataSourceSettings(dss: Collection<LocalDataSource>): String? {
  val s = exportDataSourcesSettings(dss)
  if (s == null) return null
  val text = s
  val ids = dss.map { it.getUniqueId() }
  putExportedSettingsIntoTheClipboard(ids, text)
  return text
}

fun putExportedSettingsIntoTheClipboard(ids: Iterable<String>, text: String) {
  val transferHandle = DataSourceSerializedSettingsTransferable(ids.toList().toTypedArray(), text)
  CopyPasteManager.getInstance().setContents(transferHandle)
}

/**
 * The text is trimmed before the format check, and nothing happens if the clipboard holds no text
 * or the text is not data source settings. Passing `""` as the group path keeps the group names
 * that come from the text.
 */
fun importDataSourcesFromClipboard(project: Project) {
  val textFromClipboard = getTextFromClipboard() ?: return
  val text = textFromClipboard.trim()
  if (isDataSourceSettings(text)) {
    importDataSourcesFromTextViaDialog(text, project, "")
  }
}

private fun getTextFromClipboard(): String? {
  val t = getTransferableFromClipboard() ?: return null
  // The dedicated settings flavor is preferred over plain text. A payload that is not a
  // `DataSourceSettingsCapsule` gives null instead of falling back to the string flavor.
  if (t.isDataFlavorSupported(DataSourceSerializedSettingsTransferable.FLAVOR)) {
    val transferData = t.getTransferData(DataSourceSerializedSettingsTransferable.FLAVOR)
    return (transferData as? DataSourceSettingsCapsule)?.content
  }
  else {
    if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
      val transferData = t.getTransferData(DataFlavor.stringFlavor)
      return transferData as? String
    }
  }

  return null
}

fun getTransferableFromClipboard(): Transferable? = CopyPasteManager.getInstance().getContents()

/**
 * Stores each imported data source under `groupPath`, with no dialog, and overwrites whatever
 * group each one had. The view selection happens later on the UI thread.
 */
fun importDataSourcesFromTextDirectly(text: String, project: Project, groupPath: String?): Collection<LocalDataSource> {
  val dataSources = importDataSourceFromText(text, project)
  for (ds in dataSources) {
    ds.groupName = groupPath
    applyDataSource(ds, project)
  }

  focusOnDataSources(dataSources, project)
  return dataSources
}

fun importDataSourcesFromTextViaDialog(text: String, project: Project, groupPath: String?): List<DbDataSource> {
  val dataSources = importDataSourceFromText(text, project)
  // `""` means keep the parsed groups, while any other value, null included, replaces them. For
  // example, null clears every group.
  if (groupPath != "") {
    for (ds in dataSources) {
      ds.groupName = groupPath
    }
  }
  return showDataSourcesConfigurationDialog(project, dataSources)
}

fun showDataSourcesConfigurationDialog(project: Project, dataSources: List<LocalDataSource>): List<DbDataSource> {
  // With nothing to configure, no dialog is opened.
  if (dataSources.isEmpty()) return emptyList()

  val instance = DbPsiFacade.getInstance(project)
  // When the dialog's editor is created, each data source first has its test password moved into
  // the editor's secret service, and is then registered with `onCreated`. What the dialog returns
  // is what gets focused and returned.
  val dss = DataSourceManagerDialog.showDialog(instance, null, null) { editor1 ->
    for (ds in dataSources) {
      finishTestDataSource(ds, editor1.secretService)
      editor1.onCreated(ds, null)
    }
  }
  focusOnDbDataSources(dss, project)
  return dss
}

/**
 * Credentials are settled before the data source is added to project storage.
 */
fun applyDataSource(ds: LocalDataSource, project: Project) {
  finishTestDataSource(ds, DatabaseCredentials.getInstance())
  val projectStorage = DataSourceStorage.getProjectStorage(project)
  projectStorage.addDataSource(ds)
}

// Moves a test password kept in the additional properties into the credential storage.
fun finishTestDataSource(dataSource: LocalDataSource, storage: DatabaseCredentials) {
  // The property is cleared before saving, so the plain password does not stay in the settings.
  // Automatic synchronization is switched on only when such a password was present.
  val key = "test-user-password"
  val additionalProperty = dataSource.getAdditionalProperty(key)
  if (additionalProperty != null) {
    dataSource.setAdditionalProperty(key, null)
    DatabaseCredentialsAuthProvider.saveCredentialsConfig(dataSource, storage, DatabaseCredentialsAuthProvider.UserPassCredentials(dataSource.username, OneTimeString(additionalProperty),
                                                                   LocalDataSource.Storage.PERSIST), false)
    dataSource.autoSynchronize = true
  }
}

private fun focusOnDataSources(dataSources: Collection<LocalDataSource>, project: Project?) {
  val reg = BasicModelRegistry.instance()
  val dataSourceNode = dataSources.asSequence()
    .map(reg::getDataSourceNodeIfExists)
    .filterNotNull().toList()
  // Data sources without an existing node are skipped. A null project falls back to the default
  // project.
  focusOnDataSourceNodes(dataSourceNode, project ?: DefaultProjectFactory.getInstance().getDefaultProject())
}

@JvmName("focusOnDbDataSources")
@Deprecated("Use focusOnDataSources or focusOnDataSourceNodes instead.")
private fun focusOnDbDataSources(dbDataSources: Collection<DbDataSource>, project: Project) {
  val reg = BasicModelRegistry.instance()
  // Looks up nodes through each item's `delegateDataSource`, and skips any that have no node.
  val dataSourceNode = dbDataSources.asSequence()
    .map { reg.getDataSourceNodeIfExists(it.delegateDataSource) }
    .filterNotNull().toList()
  focusOnDataSourceNodes(dataSourceNode, project)
}

private fun focusOnDataSourceNodes(nodes: Collection<DataSourceNode>, project: Project) {
  // Defers the refresh to a later UI event and runs it under a blocking read action.
  ApplicationManager.getApplication().invokeLater {
    runReadActionBlocking {
      DatabaseView.refreshViewAndSelect(project, nodes)
    }
  }
}

fun removeDataSources(project: Project, dsIds: Set<String>) {
  val dataSourceStorage = DataSourceStorage.getProjectStorage(project)
  // Ids with no matching data source are skipped. All matches are collected first and then removed
  // in a second loop.
  val dsToRemove = ArrayList<LocalDataSource>(dsIds.size)
  for (id in dsIds) {
    val ds = dataSourceStorage.getDataSourceById<LocalDataSource>(id)
    if (ds != null) {
      dsToRemove.add(ds)
    }
  }
  for (ds in dsToRemove) {
    dataSourceStorage.removeDataSource(ds)
  }
}
