/*
 * Databases tab: a searchable tree of the databases the cloud provider reports, a refresh toolbar,
 * and a button that turns selected entries into data sources. The panel gets a
 * RemoteDataSourceProvider for the configurable's working copy. A refresh saves the UI into that
 * copy, streams the provider's data sources into the tree modifier between startModify and modify,
 * and shows a loading overlay meanwhile. Provider errors go through a small flow to a collector
 * that either attaches them to the tree being built or shows them as notifications. Each finished
 * refresh is announced on an application-level topic with the number of databases shown.
 */
package com.intellij.database.view.ui.cloud.explorer

import com.intellij.openapi.diagnostic.fileLogger
import com.intellij.database.DatabaseBundle
import com.intellij.database.cloud.explorer.CloudConnectionData
import com.intellij.database.cloud.explorer.CloudDataSourceProvider
import com.intellij.database.cloud.explorer.RemoteDataSourceProvider
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.util.AsyncUtil
import com.intellij.database.view.ui.TreeSpeedSearchWithStaticTextField
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.SearchTextField
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TreeSpeedSearch
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.scale.JBUIScale
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.messages.Topic
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.NamedColorUtil
import com.intellij.util.ui.initOnShow
import com.intellij.util.ui.launchOnShow
import java.awt.BorderLayout
import java.util.EventListener
import java.util.function.Consumer
import javax.swing.BorderFactory
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.tree.DefaultMutableTreeNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.MutableSharedFlow

private val LOG = fileLogger()

class CloudDatabasesPanel(internal val configurable: CloudConfigurable) {
  private val mySearchTextField = SearchTextField(false)
  // The configurable is the parent disposable of the loading panel.
  private val myLoadPanel = JBLoadingPanel(BorderLayout(JBUIScale.scale(0), JBUIScale.scale(5)), configurable)
  private val myTreeModel = CloudDatabasesTreeModel(configurable.project)
  internal val myTree = Tree(myTreeModel)
  internal val myTreeModifier = myTreeModel.createModifier()
  // This is the same working-copy instance the configurable keeps, so later saves into it are seen
  // by the provider built from it.
  private val myConnectionData = configurable.tempTarget
  // A null provider logs the provider id and throws IllegalStateException from error(...). A
  // created provider is disposed together with the configurable.
  private val myDataSourceProvider: RemoteDataSourceProvider = (CloudDataSourceProvider
                                                                 .createDataSourceProvider(myConnectionData,
                                                                                           configurable.coroutineScope,
                                                                                           createErrorConsumer())
                                                                 ?: run {
                                                                   LOG.error("Cannot create data source provider (pluginId=${myConnectionData.cloudProviderId})")
                                                                   error("Cannot create data source provider")
                                                                 })
    .also { Disposer.register(configurable, it) }

  val component: JComponent get() = myLoadPanel

  init {
    mySearchTextField.textEditor.emptyText.text = DatabaseBundle.message("cloud.tab.databases.search.databases")
    val sp = JBScrollPane(setupTree()).also { it.border = BorderFactory.createEmptyBorder() }
    myLoadPanel.add(sp)
    myLoadPanel.add(createSouthPanel(), BorderLayout.SOUTH)
    myLoadPanel.add(createToolBar(), BorderLayout.NORTH)
  }

  // Saves the UI into the working copy on the EDT first, so the provider tests the values
  // currently shown, then returns the provider's result text.
  suspend fun testConnection(project: Project): @NlsSafe String? {
    withContext(Dispatchers.EDT) {
      configurable.saveConnectionData()
    }
    return myDataSourceProvider.testConnection(project)
  }

  private fun createErrorConsumer(): Consumer<Exception> {
    // Up to three errors wait for the collector; on overflow the oldest is dropped, so emitting
    // never suspends the provider.
    val flow = MutableSharedFlow<Exception>(
      extraBufferCapacity = 3,
      onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    // The collector normally ends by cancellation with the scope; any other failure is only logged
    // as a warning.
    configurable.coroutineScope.launch(block = CloudDatabasesPanelCreateErrorConsumerClosure(flow, this)).invokeOnCompletion { throwable ->
      if (throwable != null && !AsyncUtil.isCancellation(throwable)) LOG.warn("Error collector flow completion with exception", throwable)
    }
    // tryEmit always succeeds with DROP_OLDEST, so the consumer can be called from any thread
    // without blocking.
    val errorsConsumer = Consumer { item: Exception -> flow.tryEmit(item) }
    return errorsConsumer
  }

  private fun setupTree(): JComponent {
    myTree.emptyText.text = DatabaseBundle.message("cloud.tab.databases.configure.suggestion")
    myTree.emptyText.appendLine(DatabaseBundle.message("cloud.tab.databases.finish.configuration.link"), SimpleTextAttributes.LINK_ATTRIBUTES) {
      configurable.navigateToConfigurationTab()
    }
    myTree.isRootVisible = false
    // On the tree's first showing, a full refresh is run.
    myTree.initOnShow(CloudDatabasesPanel::class.java.name + ".tree") {
      forceRefreshDataSources()
    }
    // On each showing, the tree is reloaded only if the provider reports new data sources and no
    // load is running.
    myTree.launchOnShow(CloudDatabasesPanel::class.java.name + ".tree") {
      refreshDataSourcesIfModified()
    }
    val ts = TreeSpeedSearchWithStaticTextField.installOn(myTree, true, TreeSpeedSearch.NODE_PRESENTATION_FUNCTION, mySearchTextField)
    return ts.component
  }

  // Keeps only selected nodes whose user object is a data source node and returns their
  // LocalDataSource values; group nodes are skipped.
  internal fun Tree.getSelectedDataSources(): List<LocalDataSource> {
    return getSelectedNodes(DefaultMutableTreeNode::class.java) {
      it.userObject is CloudDatabasesTreeDataSourceNode
    }.map {
      (it.userObject as CloudDatabasesTreeDataSourceNode).value as LocalDataSource
    }
  }

  private fun createSouthPanel(): JComponent {
    return com.intellij.ui.dsl.builder.panel {
      row {
        val mainTitle = DatabaseBundle.message("cloud.tab.create.data.source")
        val button = JButton(CloudDatabasesPanelAddSelectedAction(this@CloudDatabasesPanel, mainTitle))
        button.isEnabled = false
        // Example: two selected data sources enable the button with the plural text; one gives the
        // singular text; zero disables it.
        myTree.addTreeSelectionListener { e ->
          val n = myTree.getSelectedDataSources().size
          button.isEnabled = n > 0

          val t = DatabaseBundle.message("cloud.tab.create.data.source")

          button.text =
            if (n > 1) DatabaseBundle.message("cloud.tab.create.data.sources")
            else t
        }

        cell(button)
        val label = JLabel(DatabaseBundle.message("cloud.tab.databases.multiple.select.info"))
        label.foreground = NamedColorUtil.getInactiveTextColor()
        cell(label)
      }
    }
  }

  private fun createToolBar(): JComponent {
    val actionGroup = DefaultActionGroup(DumbAwareAction.create(DatabaseBundle.message("cloud.tab.refresh.databases"), AllIcons.Actions.Refresh) {
      refreshDataSourcesAsync()
    })
    val toolbar = ActionUtil.createToolbarComponent(myTree, "DbCloudBrowser", actionGroup, true)

    val panel = com.intellij.ui.dsl.builder.panel {
      row {
        cell(mySearchTextField).align(AlignX.FILL).resizableColumn()
        cell(toolbar).align(AlignX.RIGHT)
      }
    }
    panel.border = JBUI.Borders.empty(4, 10)
    return panel
  }

  private suspend fun refreshDataSourcesIfModified() {
    if (myLoadPanel.isLoading) return
    if (myDataSourceProvider.hasNewDataSources()) {
      forceRefreshDataSources()
    }
  }

  // Runs entirely on the EDT. A call made while loading returns at once, and once startLoading is
  // set, a refresh started during the suspension in consumeEach also returns.
  private suspend fun forceRefreshDataSources() {
    withContext(Dispatchers.EDT) {
      if (myLoadPanel.isLoading) return@withContext
      myLoadPanel.startLoading()
      myTreeModifier.startModify()
      try {
        configurable.saveConnectionData()
        // Each data source received from the channel is added to the modifier until the channel is
        // consumed.
        myDataSourceProvider.getDataSources(configurable.project)
          .consumeEach {
            myTreeModifier.addDataSource(it)
          }
      }
      finally {
        val numberOfShownDatabases = myTreeModifier.modify()
        myLoadPanel.stopLoading()
        ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC)
          .refreshPanel(myConnectionData, numberOfShownDatabases)
      }
    }
  }

  private fun refreshDataSourcesAsync() {
    if (myLoadPanel.isLoading) return
    // Carries the default modality state into the coroutine; the EDT dispatch in
    // forceRefreshDataSources runs under it.
    configurable.coroutineScope.launch(ModalityState.defaultModalityState().asContextElement()) {
      forceRefreshDataSources()
    }
  }

  companion object {
    /**
     * An application-level topic with BroadcastDirection.NONE, so messages stay on the application
     * bus and are not passed to other buses.
     */
    @Topic.AppLevel
    private val TOPIC: Topic<Listener> = Topic(Listener::class.java, Topic.BroadcastDirection.NONE)
  }

  // Receives the connection whose tree was refreshed and how many databases the refresh left in
  // the tree.
  interface Listener : EventListener {
    fun refreshPanel(cd: CloudConnectionData, numberOfShownDatabases: Int)
  }
}
