/*
 * Edits the LocalDataSource inside a data source template through General and Advanced tabs, and
 * serves as the DataSourceFacade that those panels call back into. It holds the original state and
 * a temp state. getTempTarget refreshes the temp state from the panels whenever the modification
 * count has moved. isModified compares the temp state with the original, and apply saves the
 * panels into both. The panels exist only after createComponent, so reset and saving do nothing
 * before then, while setDriver requires the panels to exist.
 */
package com.intellij.database.view.ui.cloud.jba

import com.intellij.database.DatabaseBundle
import com.intellij.database.dataSource.AbstractNamedDataSourceConfigurable
import com.intellij.database.dataSource.DataSourceFacade
import com.intellij.database.dataSource.DataSourceGeneralPanel
import com.intellij.database.dataSource.DatabaseDriver
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.url.StatelessJdbcUrlParser
import com.intellij.database.view.ui.AdvancedPropertiesPanel
import com.intellij.database.view.ui.DatabaseConfigEditor
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.components.JBTabbedPane
import com.intellij.ui.scale.JBUIScale
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope

internal class LocalDataSourceTemplateConfigurable(
  project: Project, private val myData: LocalDataSource, private val tempData: LocalDataSource, controller: DatabaseConfigEditor
) : AbstractNamedDataSourceConfigurable<LocalDataSource>(project, myData), DataSourceFacade {
  private val myRootPanel = JPanel(BorderLayout(JBUIScale.scale(0), JBUIScale.scale(5)))
  private val myTabbedPane = JBTabbedPane()
  /**
   * Null until createComponent runs; every panel access either tolerates null or asserts that the
   * panel exists.
   */
  private var myGeneralPanel: DataSourceGeneralPanel? = null
  private var myAdvancedPanel: AdvancedPropertiesPanel? = null

  init {
    setController(controller)
  }
  override fun getHelpTopic(): String {
    return ""
  }

  /**
   * Last modification count synced into tempData; starts at 0, so nothing is saved until the count
   * changes.
   */
  private var lastSaveStamp: Long = 0
  override fun getTempTarget(): LocalDataSource {
    // copy UI state into the temp data only when something changed since the last save
    val curStamp = modificationCount
    if (curStamp != lastSaveStamp) {
      lastSaveStamp = curStamp
      saveTemplate(tempData)
    }
    return tempData
  }

  override fun isTempTarget(target: Any?): Boolean {
    return target === tempData
  }

  override fun getComponent(): JComponent {
    return myRootPanel
  }

  public override fun reset(target: LocalDataSource) {
    myGeneralPanel?.reset(target, false)
    myAdvancedPanel?.resetDataSource(target)
  }

  override fun getPreferredFocusedComponent(): JComponent? = null
  override fun getCommonBar(): JComponent? = null

  /**
   * The display name is supplied by the enclosing template configurable; this override throws on
   * every call.
   */
  override fun getDisplayName(): String {
    throw UnsupportedOperationException()
  }

  override fun createComponent(): JComponent {
    myGeneralPanel = DataSourceGeneralPanel(this, false)
    myAdvancedPanel = AdvancedPropertiesPanel(myProject, dataSource.driverProperties, this, myController)
    val s = DatabaseBundle.message("DataSourceConfigurable.tab.general")
    myTabbedPane.addTab(s, myGeneralPanel!!.component)
    val s1 = DatabaseBundle.message("DataSourceConfigurable.tab.advanced")
    myTabbedPane.addTab(s1, myAdvancedPanel!!.component)

    myRootPanel.add(myTabbedPane, BorderLayout.CENTER)
    return myRootPanel
  }

  /**
   * tempDataSource goes through getTempTarget, so pending UI edits are synced before comparing.
   * The name is checked separately from equalConfiguration.
   */
  override fun isModified(): Boolean {
    // This is the same object as the tempData field, so the local only shadows it.
    val tempData = tempDataSource
    if (!StringUtil.equals(tempDataSource.name, myData.name)) return true
    if (!tempData.equalConfiguration(myData)) return true
    return false
  }


  override fun onUserActivity() {}
  override fun getTempDataSource(): LocalDataSource {
    return tempTarget
  }

  internal fun saveTemplate(template: LocalDataSource) {
    myGeneralPanel?.saveSettings(template, false, true, false)
    myAdvancedPanel?.saveDataSource(template)
  }

  @Throws(ConfigurationException::class)
  override fun apply() {
    // Temp data is saved first, then the original, so after apply both match the UI and isModified
    // returns false.
    saveTemplate(tempData)
    saveTemplate(myData)
  }


  /**
   * Ignores copyCredentials and actual; every save writes the same panel values into the target.
   */
  override fun saveData(dataSource: LocalDataSource, copyCredentials: Boolean, actual: Boolean) {
    saveTemplate(dataSource)
  }

  override fun showErrorNotification(message: String?, id: Any) {
  }

  override fun getActiveParser(): StatelessJdbcUrlParser? {
    return myGeneralPanel?.getUrlEditorModel()?.meaningfulParser
  }

  override fun getCoroutineScope(): CoroutineScope {
    return myController.coroutineScope
  }

  override fun getNameValue(): String {
    return dataSource.name
  }

  override fun setGeneratedName(name: String) {
  }

  override fun setDriver(driver: DatabaseDriver?) {
    // Reading the actual driver before and after the change shows whether a migration is needed;
    // the calls throw if createComponent has not run.
    val prevActualDriver = myGeneralPanel!!.actualDriver
    myGeneralPanel!!.setDriver(driver)
    val newActualDriver = myGeneralPanel!!.actualDriver
    // Advanced properties are migrated only when the effective driver really changes, not on every
    // setDriver call with a different argument.
    if (prevActualDriver != newActualDriver) {
      myAdvancedPanel!!.migrateDriver(prevActualDriver, newActualDriver)
    }
  }
}
