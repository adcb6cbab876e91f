/*
 * Edits one cloud connection: a name field on top, plus two tabs, a provider-supplied
 * configuration form and a database browser. All edits go into a working copy, tempConnectionData,
 * made with cd.copy(); the object passed in changes only in apply, which then hands it to
 * CloudConnectionDataStorage. User activity signals pass through a debounced flow that saves the
 * fields into the copy on the EDT, and getTempTarget also refreshes the copy whenever the
 * modification count has moved. createComponent must run before the panels or the test action are
 * used, because it sets the lateinit coroutineScope and both tab panels read it in their
 * constructors.
 */
package com.intellij.database.view.ui.cloud.explorer

import com.intellij.openapi.diagnostic.fileLogger
import com.intellij.database.DatabaseBundle.message
import com.intellij.database.cloud.explorer.CloudConnectionData
import com.intellij.database.cloud.explorer.CloudConnectionDataStorage
import com.intellij.database.dataSource.AbstractDatabaseConfigurable
import com.intellij.database.dataSource.DataSourceConfigurable
import com.intellij.database.dataSource.DatabaseNameComponent
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.view.ui.DatabaseConfigEditor
import com.intellij.database.view.ui.cloud.explorer.LOG
import com.intellij.openapi.application.EDT
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Disposer
import com.intellij.platform.util.coroutines.childScope
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTabbedPane
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.event.ActionEvent
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.AbstractAction
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls

private val LOG = fileLogger()

class CloudConfigurable(
  project: Project,
  cd: CloudConnectionData,
  controller: DatabaseConfigEditor,
) : AbstractDatabaseConfigurable<CloudConnectionData>(project, cd) {
  // The object passed in: it is written only by apply and is the baseline that isModified compares
  // the working copy against.
  private val myConnectionData = cd
  // isTempTarget recognises this copy by identity, so callers must use the instance returned by
  // getTempTarget rather than copying it again.
  internal val tempConnectionData: CloudConnectionData
  // Created in createComponent as a child of the controller's scope and cancelled when this
  // configurable is disposed; reading it before createComponent throws because it is lateinit.
  lateinit var coroutineScope: CoroutineScope
  private val myRootPanel = JPanel(BorderLayout(JBUIScale.scale(0), JBUIScale.scale(5)))
  private val myNameComponent = DatabaseNameComponent(this, controller, false)
  private val myTabbedPane = JBTabbedPane()

  // Set in createComponent and null before that, which is why reset and saveConnectionData use
  // safe calls on it.
  @JvmField
  internal var myConfigurationPanel: CloudConfigurationPanel? = null

  @JvmField
  internal var myDatabasesPanel: CloudDatabasesPanel? = null

  // Shared with the test action: its compareAndSet(false, true) lets only one test run at a time,
  // and its completion handler sets the flag back to false.
  @JvmField
  internal var myTestConnectionInProgress = AtomicBoolean(false)
  // The modificationCount seen at the last save in getTempTarget; it starts at 0, so the first
  // call saves only if the count is already non-zero.
  private var lastSaveStamp: Long = 0

  @Nls
  private val myConfigurationTabName: String
  @Nls
  private val myDatabasesTabName: String

  init {
    myConfigurationTabName = message("clouds.tab.configuration")
    myDatabasesTabName = message("cloud.tab.databases")
    setController(controller)
    tempConnectionData = cd.copy()
  }

  override fun getHelpTopic(): String {
    return "data.sources.and.drivers.dialog.clouds"
  }

  // Example: count 3 and stamp 2 make the stamp 3 and copy the UI fields into the working copy; a
  // second call while the count is still 3 returns the copy without saving.
  override fun getTempTarget(): CloudConnectionData {
    val curStamp = modificationCount
    if (curStamp != lastSaveStamp) {
      lastSaveStamp = curStamp
      saveConnectionData(tempConnectionData)
    }
    return tempConnectionData
  }

  override fun isTempTarget(target: Any?): Boolean {
    return target === tempConnectionData
  }

  override fun getComponent(): JComponent {
    return myRootPanel
  }

  // Before createComponent the configuration panel is still null, so only the name is reset.
  override fun reset(target: CloudConnectionData) {
    myNameComponent.reset(target, null)
    myConfigurationPanel?.reset(target)
  }

  override fun getPreferredFocusedComponent(): JComponent? {
    return myNameComponent.getPreferredFocusedComponent()
  }

  public override fun getCommonBar(): JComponent? {
    return null
  }

  public override fun getDisplayName(): String {
    return myNameComponent.getNameValue()
  }

  override fun createComponent(): JComponent {
    coroutineScope = getController().coroutineScope.childScope("javaClass")
    // Cancelling on dispose stops the debounced saver and every coroutine the tabs and the test
    // action launched in this scope.
    Disposer.register(this) { coroutineScope.cancel() }
    // save edited fields into the temp copy once user activity settles
    @Suppress("OPT_IN_USAGE")
    coroutineScope.launch {
      // A burst of signals less than 100 ms apart leads to one save, 100 ms after the last one.
      // collectLatest would drop a pending save when a newer value arrives, but the save itself is
      // wrapped below.
      myUiActivity.debounce(100.milliseconds).collectLatest {
        // NonCancellable lets a save that has started finish even if a newer signal or scope
        // cancellation arrives; the EDT is used because the save reads Swing fields.
        withContext(NonCancellable + Dispatchers.EDT) {
          saveConnectionData(tempConnectionData)
        }
      }
    }


    myRootPanel.add(myNameComponent.getComponent(), BorderLayout.NORTH)
    myTabbedPane.setTabComponentInsets(null)

    myRootPanel.add(myTabbedPane, BorderLayout.CENTER)

    // The configuration panel is built first, so the databases panel's read of tempTarget can
    // already save the provider fields. Both constructors need coroutineScope, which is set above.
    myConfigurationPanel = CloudConfigurationPanel(this)
    val configurationComponent = myConfigurationPanel!!.getComponent()
    myDatabasesPanel = CloudDatabasesPanel(this)
    val extendedConfigurationPanel = JPanel(BorderLayout(JBUIScale.scale(0), JBUIScale.scale(5)))
    extendedConfigurationPanel.add(configurationComponent, BorderLayout.NORTH)
    extendedConfigurationPanel.add(createSouthPanel(), BorderLayout.SOUTH)
    myTabbedPane.addTab(myConfigurationTabName, extendedConfigurationPanel)
    myTabbedPane.addTab(myDatabasesTabName, myDatabasesPanel?.component)
    DataSourceConfigurable.initTabbedPane(myTabbedPane, myController)
    return myRootPanel
  }

  // Builds the Test Connection button, a status label, a hidden details link that switches to the
  // Databases tab, and a right-aligned button that also moves there. The label and the link are
  // handed to the test action, which updates them.
  private fun createSouthPanel(): DialogPanel {
    val moveToDatabasesButton = JButton(object : AbstractAction(message("cloud.tab.next.select.databases")) {
      override fun actionPerformed(e: ActionEvent) {
        navigateToDatabasesTab()
      }
    })
    val southPanel = panel {
      row {
        val testLabel = JBLabel()
        val detailsLink = ActionLink(message("cloud.tab.test.connection.details")) { navigateToTab(myDatabasesTabName) }
        detailsLink.setVisible(false)
        cell(JButton(CloudConfigurableTestConnectionAction(testLabel, detailsLink, this@CloudConfigurable, message("cloud.tab.test.connection"))))
          .gap(RightGap.SMALL)
        cell(testLabel)
        cell(detailsLink)
        cell(moveToDatabasesButton).align(AlignX.RIGHT)
      }
    }
    southPanel.border = JBUI.Borders.empty(4, 10)
    return southPanel
  }

  // Data not yet in storage always counts as modified. Otherwise the tempTarget getter refreshes
  // the working copy, and its configuration is then compared with the original.
  override fun isModified(): Boolean {
    if (isNewConnectionData) {
      return true
    }
    return !tempTarget.equalsConfiguration(myConnectionData)
  }

  // With one extra slot and DROP_OLDEST, tryEmit never fails. Extra signals while one is pending
  // collapse into one, which is enough because the value is only a trigger.
  private val myUiActivity = MutableSharedFlow<Unit>(replay = 0, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
  override fun onUserActivity() {
    myUiActivity.tryEmit(Unit)
  }

  // This is looked up in the storage on every access; a connection counts as new when the storage
  // has no entry with its id.
  private val isNewConnectionData: Boolean
    get() = CloudConnectionDataStorage.getInstance().getConnectionData(myConnectionData.id) == null

  fun saveConnectionData() {
    saveConnectionData(tempConnectionData)
  }

  // Writes the name, then the provider form fields, into cd; the form fields are skipped while the
  // configuration panel does not exist.
  internal fun saveConnectionData(cd: CloudConnectionData) {
    myNameComponent.save(cd)
    myConfigurationPanel?.saveFields(cd)
  }

  // The working copy is refreshed first, then the same UI values are written into the original, so
  // both hold the same fields when the original is stored.
  @Throws(ConfigurationException::class)
  override fun apply() {
    saveConnectionData(tempConnectionData)
    saveConnectionData(myConnectionData)
    CloudConnectionDataStorage.getInstance().update(myConnectionData)
  }


  // Tabs are found by their display title; an unknown title logs an error and leaves the selected
  // tab unchanged.
  private fun navigateToTab(tabName: @Nls String?) {
    val index: Int = DataSourceConfigurable.findTabIndex(myTabbedPane, tabName)
    if (index == -1) {
      LOG.error("Cannot find tab with name " + tabName)
      return
    }
    myTabbedPane.setSelectedIndex(index)
  }

  fun navigateToDatabasesTab() {
    navigateToTab(myDatabasesTabName)
  }

  fun navigateToConfigurationTab() {
    navigateToTab(myConfigurationTabName)
  }

  fun addNewDataSource(dataSource: LocalDataSource) {
    getController().onCreated(dataSource, null)
  }

  // Shown through the controller under the "CLOUD_ERROR" id, with this configurable as the source.
  fun showError(e: Exception) {
    getController().showErrorNotification(this, "CLOUD_ERROR", e)
  }
}
