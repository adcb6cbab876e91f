/*
 * Builds a data source from a model XML file chosen by the user, then opens it in the data source
 * manager dialog. The chosen file is read into a model, and that model's DBMS decides the driver,
 * the sample URL and a match-all introspection scope. Any throwable raised along the way is logged
 * instead of being passed on.
 */
package com.intellij.database.actions

import com.intellij.database.dataSource.DataSourceModelStorageImpl
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.srcStorage.DbSrcModelStorageService
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.util.DasUtil
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.TreePatternUtils
import com.intellij.database.view.ui.DataSourceManagerDialog
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.util.text.UniqueNameGenerator

class DataSourceFromModelInternalAction : DumbAwareAction() {
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  override fun update(e: AnActionEvent) {
    e.presentation.setEnabledAndVisible(e.project != null)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project  ?: return
    try {
      val dialog = FileChooserFactory.getInstance()
        .createFileChooser(FileChooserDescriptorFactory.createSingleFileDescriptor("xml"), project, null)

      // Returns quietly when the chooser yields no file, for example when the user cancels.
      val modelFile = dialog.choose(project, null).firstOrNull() ?: return
      val dataSource = LocalDataSource()
      // Starts from the file name without its extension and asks `UniqueNameGenerator` for a name
      // not used by any data source already in the project. For example, choosing `prod.xml` when
      // a data source named `prod` already exists gives a different name.
      dataSource.name = UniqueNameGenerator.generateUniqueName(modelFile.nameWithoutExtension, DbPsiFacade.getInstance(project).dataSources.map { it.name })
      val factory = DbSrcModelStorageService.getInstance().createFactory(project, dataSource)
      // If `readModel` returns null, an empty model takes its place, so the cast and the DBMS
      // lookups below still have a model to work with.
      dataSource.model = DataSourceModelStorageImpl.readModel(factory, modelFile.toNioPath(), dataSource.name)?.first ?: DasUtil.emptyModel()
      val model = dataSource.model as BasicModel
      dataSource.databaseDriver = DbImplUtil.guessDatabaseDriver(model.dbms)
      dataSource.url = dataSource.databaseDriver!!.sampleUrl
      // The `*` pattern built for the model's DBMS sets the introspection scope to match
      // everything.
      dataSource.introspectionScope = TreePatternUtils.patternFromPattern(model.dbms, "*")
      DataSourceManagerDialog.showDialog(project, dataSource, null)!!
    } catch (th: Throwable) {
      Logger.getInstance(DataSourceFromModelInternalAction::class.java).error(th)
    }
  }
}
