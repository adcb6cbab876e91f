/*
 * Shows a side tab of the database settings editor that lists data source templates: locally
 * created ones from the editor settings plus those a cloud communicator returns, and sends edits
 * back through a bridge to that communicator. refillSidePanel asks the bridge what to show: a
 * custom component, a template list, or a not-ready state that starts an asynchronous reload on
 * the editor's coroutine scope and finishes on the EDT. On apply, created, modified and removed
 * templates are packed into an ApplyCommit together with the last shown version. Its callback
 * applies each item and publishes events on an application message bus topic. Adding a template
 * first needs a login and a name, then runs on the EDT.
 */
package com.intellij.database.view.ui.cloud.jba

import com.intellij.database.ConnDatabaseNotifications
import com.intellij.database.DatabaseBundle
import com.intellij.database.cloud.jba.CloudCommunicatorProvider
import com.intellij.database.cloud.jba.DataSourceTemplate
import com.intellij.database.cloud.jba.MessageContent
import com.intellij.database.util.DbUtil
import com.intellij.database.view.ui.DatabaseConfigEditorImpl
import com.intellij.database.view.ui.DatabaseConfigEditorImpl.DataSourceSettings
import com.intellij.database.view.ui.DatabaseConfigSideTab
import com.intellij.database.view.ui.SidePanelItem
import com.intellij.database.view.ui.SidePanelItem.DataSourceTemplateItem
import com.intellij.database.view.ui.cloud.jba.ApplyCommit.CommitEntry
import com.intellij.database.view.ui.cloud.jba.ApplyCommit.EntryState
import com.intellij.database.view.ui.cloud.jba.FacadeActions.ShowCustomComponent
import com.intellij.database.view.ui.cloud.jba.FacadeActions.ShowTemplates
import com.intellij.database.view.ui.cloud.jba.FacadeActions.TemplatesNotReady
import com.intellij.icons.AllIcons
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.help.HelpManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.Badge
import com.intellij.ui.navigation.BackAction
import com.intellij.ui.navigation.ForwardAction
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.containers.CollectionFactory
import com.intellij.util.containers.JBIterable
import com.intellij.util.messages.Topic
import java.util.EventListener
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.event.HyperlinkEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConnectionTemplatesSideTab(editor: DatabaseConfigEditorImpl) :
  DatabaseConfigSideTab(DatabaseBundle.message("tab.connection.templates"), editor),
  CloudCommunicatorUI {
  /**
   * Null when no communicator provider is registered for DATASOURCE_TEMPLATE; only the first
   * provider is used. A null bridge makes refills do nothing, makes adding show an error balloon,
   * and changes the empty-list text below.
   */
  private val myUIFacade: CloudCommunicatorUIBridge? = run {
    val communicatorProviders = CloudCommunicatorProvider.EP_COLLECTOR.forKey(MessageContent.DATASOURCE_TEMPLATE)
    if (communicatorProviders.isEmpty()) return@run null
    CloudCommunicatorUIBridge(editor.project, this, communicatorProviders.first().communicator)
  }

  /**
   * Version that came with the last template list put on the panel; it is sent with the next
   * commit. Volatile, so a write on one thread is seen by reads on others.
   */
  @Volatile
  private var myShownVersion : String? = null

  /**
   * With a bridge the empty list shows a hint, a blank line and a help link; without one it only
   * says the module is disabled.
   */
  init {
    if (myUIFacade != null) {
      mySidePanel.list.setEmptyText(DatabaseBundle.message("tab.connection.templates.empty.line1"))
      mySidePanel.list.emptyText.appendLine(DatabaseBundle.message("tab.connection.templates.empty.fix"))
      mySidePanel.list.emptyText.appendLine("")
      mySidePanel.list.emptyText.appendLine(AllIcons.General.ContextHelp,
                                            DatabaseBundle.message("tab.connection.templates.empty.help"),
                                            SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
        HelpManager.getInstance().invokeHelp("data.source.templates.create")
      }
    }
    else {
      mySidePanel.list.setEmptyText(DatabaseBundle.message("tab.connection.templates.empty.with.disabled.module"))
    }
  }

  override fun getIconAfterName(): Icon = Badge.beta

  override fun getIcon(): Icon = AllIcons.Nodes.Template

  /**
   * The tab is enabled only when the ENABLE_KEY registry flag is set.
   */
  override fun isEnable() = Registry.`is`(ENABLE_KEY)

  override fun getToolbarTargetComponent(): JComponent = mySidePanel.component

  override fun configureActionGroups(left: DefaultActionGroup,
                                     right: DefaultActionGroup,
                                     context: DefaultActionGroup,
                                     target: JComponent) {
    val copyAction = CopyAction()
    val reloadAction = ReloadAction(this)
    val removeAction = RemoveAction()
    // Delete is bound only while the target component has focus, not editor-wide.
    removeAction.registerCustomShortcutSet(CommonShortcuts.getDelete(), target)
    val forwardAction = ForwardAction(myEditor.myRootPanel, myEditor)
    val backAction = BackAction(myEditor.myRootPanel, myEditor)
    // Back and forward go to the right group; reload, remove and copy go to the left toolbar and
    // the context menu in the same order.
    right.addAll(backAction, forwardAction)
    left.addAll(reloadAction, removeAction, copyAction)
    context.add(reloadAction)
    context.add(removeAction)
    context.add(copyAction)
  }

  /**
   * Reuses the item already registered for this template, if any, so an item and its edit state
   * carry over a refill; only an unknown template gets a new item.
   */
  private fun createItem(ds: DataSourceTemplate<*>): DataSourceTemplateItem {
    return getSidePanelItem(ds) as DataSourceTemplateItem? ?: createItem(DataSourceTemplateItem(myEditor, ds))
  }

  private fun createCommit(): ApplyCommit {
    val data = ArrayList<CommitEntry>()
    getSidePanelItems().forEach {
      // Removed items are left out of the entries; the commit callback handles them instead.
      if (it.`object` in myRemovedObjects) return@forEach
      // NEW wins over MODIFIED, so a created template that was then edited is still sent as new.
      val state = when {
        isObjectCreated(it) -> EntryState.NEW
        it.isModified -> EntryState.MODIFIED
        else -> EntryState.ORIGINAL
      }

      // The actual object holds the user's edits; object is the template as it was before the
      // commit.
      val tempTemplate = it.getActualObject() as DataSourceTemplate<*>
      val preCommitTemplate = it.`object` as DataSourceTemplate<*>

      data.add(CommitEntry(tempTemplate, preCommitTemplate, state))
    }

    // The callback clears myRemovedObjects after publishing removals, so removal events go out
    // only on its first run and later runs find the set empty.
    return ApplyCommit(data, myShownVersion) { entry ->
      getSidePanelItem(entry.originalTemplate)?.apply()
      // Takes a committed new template out of settings.newTemplates so the next refill does not
      // list it twice as both local and remote.
      if (entry.state == EntryState.NEW) ensureNewObjectDropped(entry.originalTemplate)

      if (entry.state == EntryState.NEW) notifyAdded(entry.originalTemplate)
      if (entry.state == EntryState.MODIFIED) notifyModified(entry.originalTemplate)

      myRemovedObjects.forEach { removeObject(it) }
      myRemovedObjects.clear()
    }
  }

  override fun onApply() {
    // Nothing removed, created or modified means no commit and no success balloon.
    if (myRemovedObjects.isEmpty() && getSidePanelItems().none { isObjectCreated(it) || it.isModified }) return
    myUIFacade?.onApply(createCommit())
    ConnDatabaseNotifications.GENERAL_BALLOON_GROUP().createNotification(DatabaseBundle.message(
      "tab.connection.templates.success.apply.notification"), NotificationType.INFORMATION).notify(myEditor.project)
  }

  /**
   * New local templates come first, then cloud ones; any template whose id matches a removed
   * object is dropped. Example: new [A id 1], cloud [B id 2, C id 3], removed {C} gives [A, B]
   * before sorting.
   */
  internal fun getAllowedTemplates(cloudTemplates: List<DataSourceTemplate<*>>, settings: DataSourceSettings): MutableList<DataSourceTemplate<*>> {
    val templates = ArrayList<DataSourceTemplate<*>>()
    templates.addAll(settings.newTemplates)
    templates.addAll(cloudTemplates)

    // Each removed object is cast to DataSourceTemplate, so the set must hold only templates.
    myRemovedObjects.forEach { t -> templates.removeIf { it.id == (t as DataSourceTemplate<*>).id } }

    // Sorting is skipped for zero or one template.
    if (templates.size > 1) templates.sortWith(ConnectionTemplatesSideTabGetAllowedTemplatesInlinedSortByClosure())

    return templates
  }

  /**
   * @see refillSidePanelImpl is a continuation of this function
   * */
  override fun refillSidePanel(settings: DataSourceSettings, keepSelection: Boolean) {
    if (myUIFacade == null) return
    return try {
      when (val action = myUIFacade.refillAction()) {
        is ShowCustomComponent -> mySidePanel.replaceWithCustom(action.component)
        is ShowTemplates -> refillSidePanelImpl(getAllowedTemplates(action.templates, settings), keepSelection, action.version)
        is TemplatesNotReady -> refillSidePanelForce(TemplateConflictResolution.KeepRemoteVersion)
      }
    }
    catch (t: Throwable) {
      // Any failure, including from the bridge, is logged and not rethrown, so the editor stays
      // usable.
      ConnectionTemplatesSideTabKt.log.error(t)
    }
  }

  /**
   * Shows the loading state, reloads off the EDT, then rebuilds the panel on the EDT from the
   * result. stopLoading runs on completion, so it also runs after a failure or cancellation.
   */
  internal fun refillSidePanelForce(conflictResolution: TemplateConflictResolution) {
    if (myUIFacade == null) return
    mySidePanel.startLoading()
    myEditor.coroutineScope.launch {
      val result = myUIFacade.reloadTemplates()
      withContext(Dispatchers.EDT,
                  ConnectionTemplatesSideTabSidePanelRefiller(result, this@ConnectionTemplatesSideTab, conflictResolution))
    }.invokeOnCompletion {
      mySidePanel.stopLoading()
    }
  }

  @RequiresEdt
  internal fun refillSidePanelImpl(templates: List<DataSourceTemplate<*>>, keepSelection: Boolean, version: String?) {
    try {
      mySidePanel.restoreListView()
      val itemsOnPanel = HashSet<SidePanelItem<*, *>>()
      val selection = if (keepSelection) getSelectedItems().toSet() else null
      mySidePanel.list.selectionModel.valueIsAdjusting = true
      mySidePanel.clear()

      val trueSelection = LinkedHashSet<SidePanelItem<*, *>>()

      for (template in templates) {
        val item = createItem(template)
        // A selected item only counts when it is a template item whose object id equals this
        // template's id.
        if (selection?.firstOrNull { (it as? DataSourceTemplateItem)?.`object`?.id == template.id } != null) {
          trueSelection.add(item)
        }
        val toAdd = addToSidePanel(item)

        itemsOnPanel.add(toAdd)
      }

      // Selection is restored only when at least one earlier selected id is still present.
      if (keepSelection && trueSelection.isNotEmpty()) {
        restoreSelection(trueSelection)
      }

      // drop items that were not added back to the panel
      for (item in ArrayList(mySidePanelItems.values)) {
        if (item !in itemsOnPanel) removeSidePanelItem(item)
      }
    }
    finally {
      mySidePanel.list.selectionModel.valueIsAdjusting = false
      myShownVersion = version
    }
  }

  override fun isMine(item: Any?): Boolean = item is DataSourceTemplate<*>

  override fun canRemove(item: SidePanelItem<*, *>): Boolean {
    return item as? DataSourceTemplateItem != null
  }

  /**
   * Acts only if the template was still pending in settings.newTemplates. It also leaves the
   * removed set, so a template that was never committed gets no removal event.
   */
  override fun ensureNewObjectDropped(obj: Any?) {
    if (obj is DataSourceTemplate<*> && myEditor.settings.newTemplates.remove(obj)) {
      myRemovedObjects.remove(obj)
    }
  }

  /**
   * Only publishes the removal event; the remote change itself goes through the commit.
   */
  override fun removeObject(obj: Any?) {
    if (obj is DataSourceTemplate<*>) {
      notifyRemoved(obj)
    }
  }

  override fun copy(item: SidePanelItem<*, *>) {
    // Copying is limited to template items; other items are ignored.
    item as? DataSourceTemplateItem ?: return

    // Starts from the edited copy, so unsaved changes carry into the duplicate.
    val tempTemplate = myEditor.getTempTargetOrTarget(item.`object`)
    val fullList = ArrayList<DataSourceTemplate<*>>().apply {
      addAll(myEditor.settings.newTemplates)
      addAll(getSidePanelItems().map { myEditor.getTempTargetOrTarget(it.`object`) as DataSourceTemplate<*> })
    }
    // Names from pending and listed templates, the edited names included, go into a
    // case-insensitive set, so a name differing only in case counts as taken.
    val usedNames = JBIterable.from(fullList).map { template -> template.name }.addAllTo(CollectionFactory.createCaseInsensitiveStringSet())
    val newTemplateName = DbUtil.generateUniqueName(tempTemplate.name, usedNames)
    val newTemplate = tempTemplate.copy()
    newTemplate.name = newTemplateName
    // Adds the renamed copy as a new pending template, refills the panel and navigates to it.
    addNewTemplateImpl(newTemplate)
  }

  override fun canCopy(item: SidePanelItem<*, *>): Boolean {
    return item as? DataSourceTemplateItem != null
  }

  // Asks the user to log in and to name the template, then adds it on the EDT.
  fun addNewTemplateAndNavigate(target: DataSourceTemplate<*>, callable: JComponent?) {
    if (myUIFacade == null) {
      // Without a bridge the user only gets an error balloon, and only when a component to anchor
      // it is given.
      if (callable != null) {
        showSavedBalloonNotification(callable, DatabaseBundle.message("tab.connection.templates.empty.with.disabled.module"), AllIcons.General.BalloonError) {}
      }
      return
    }
    myEditor.coroutineScope.launch {
      // The template is added only after a login and a name are both confirmed; declining either
      // ends silently.
      if (!processLogin()) return@launch

      if (!processNewName(target)) return@launch

      withContext(Dispatchers.EDT,
                  ConnectionTemplatesSideTabNewTemplateAdder(this@ConnectionTemplatesSideTab, target, callable))
    }
  }

  /**
   * Returns true at once when already logged in. Otherwise a dialog on the EDT offers login (index
   * 0) or cancel; cancel, or closing the dialog, returns false.
   */
  private suspend fun processLogin(): Boolean {
    if (myUIFacade == null) return false
    if (myUIFacade.isLoggedIn()) return true

    return withContext(Dispatchers.EDT) {
      val message = DatabaseBundle.message("tab.connection.templates.login.desc")
      val title = DatabaseBundle.message("tab.connection.templates.login.text")
      val choice = Messages.showDialog(myComponent, message, title,
                                       arrayOf<String>(
                                         DatabaseBundle.message(
                                           "tab.connection.templates.login.dialog.login"),
                                         DatabaseBundle.message(
                                           "tab.connection.templates.login.dialog.cancel")),
                                       0, null)
      if (choice == 0) {
        return@withContext myUIFacade.login()
      }

      return@withContext false
    }
  }

  /**
   * The input dialog starts from the current name. Cancel yields null and false; OK renames target
   * in place before it is added.
   */
  private suspend fun processNewName(target: DataSourceTemplate<*>): Boolean {
    val newName = withContext(Dispatchers.EDT) {
      return@withContext Messages.showInputDialog(myComponent,
                                                  DatabaseBundle.message("tab.connection.templates.new.name.dialog.desc"),
                                                  DatabaseBundle.message(
                                                    "tab.connection.templates.new.name.dialog.title"), null, target.name,
                                                  ConnectionTemplatesSideTabNewNameValidator()
      )
    }

    if (newName != null) {
      target.name = newName
      return true
    }
    return false
  }

  /**
   * Returns false when the templates loaded. Otherwise returns true and, for a custom component
   * with a caller component, shows a balloon whose link opens the full error message. The bridge
   * must be non-null here.
   */
  internal suspend fun showProblems(target: DataSourceTemplate<*>, callable: JComponent?): Boolean{
    val action = myUIFacade!!.getTemplates()
    if (action is ShowTemplates) return false

    if (action is ShowCustomComponent) {
      val message = action.message
      if (callable != null) {
        // Network errors get their own balloon text; both texts include the template name.
        val text = if (myUIFacade.isNetworkError(message)) {
          DatabaseBundle.message("tab.connection.templates.error.balloon.network", target.name)
        } else {
          DatabaseBundle.message("tab.connection.templates.error.balloon", target.name)
        }
        showSavedBalloonNotification(callable, text, AllIcons.General.BalloonError) {
          if (it.eventType == HyperlinkEvent.EventType.ACTIVATED) Messages.showErrorDialog(myComponent, message, DatabaseBundle.message("tab.connection.templates.fast.save.error.title"))
        }
      }
    }
    else if (action is TemplatesNotReady) {
      ConnectionTemplatesSideTabKt.log.error("Templates not ready (should not happen)")
    }

    return true
  }

  @RequiresEdt
  internal fun addNewTemplateImpl(target: DataSourceTemplate<*>) {
    myEditor.settings.newTemplates.add(target)
    refillSidePanel(myEditor.settings, false)
    myEditor.navigateTo(target, true)
  }

  /**
   * Toolbar and context action that forces a reload, keeping the remote version on conflict.
   */
  class ReloadAction(private val tab: ConnectionTemplatesSideTab) :
    DumbAwareAction(DatabaseBundle.message("tab.connection.templates.force.reload"), null, AllIcons.General.Refresh) {
    override fun actionPerformed(e: AnActionEvent) {
      tab.refillSidePanelForce(TemplateConflictResolution.KeepRemoteVersion)
    }
  }

  /**
   * Listener for template events published on TOPIC by the companion methods.
   */
  interface Listener : EventListener {
    fun templateAdded(template: DataSourceTemplate<*>)
    fun templateRemoved(template: DataSourceTemplate<*>)
    fun templateModified(template: DataSourceTemplate<*>)
    fun templatesFromCloudShown(numberOfShownTemplates: Int)
  }

  override val coroutineScope: CoroutineScope
    get() = myEditor.coroutineScope

  override val componentOwner: JComponent
    get() = myComponent

  /**
   * Bridge callback that triggers a forced reload with the given conflict choice.
   */
  override fun refill(conflictResolution: TemplateConflictResolution) {
    refillSidePanelForce(conflictResolution)
  }

  companion object {
    /**
     * BroadcastDirection.NONE limits delivery to subscribers of the application bus itself.
     * syncPublisher calls the listeners synchronously on the publishing thread.
     */
    private val TOPIC = Topic(Listener::class.java, Topic.BroadcastDirection.NONE)
    const val ENABLE_KEY: String = "database.datasource.cloud.jba"

    private fun notifyAdded(target: DataSourceTemplate<*>) = ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).templateAdded(target)

    private fun notifyRemoved(target: DataSourceTemplate<*>) = ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).templateRemoved(target)

    private fun notifyModified(target: DataSourceTemplate<*>) = ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).templateModified(target)

    /**
     * Publishes how many cloud templates were shown.
     */
    internal fun notifyNumberOfCloudTemplates(numberOfCloudTemplates: Int) = ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).templatesFromCloudShown(numberOfCloudTemplates)
  }
}
