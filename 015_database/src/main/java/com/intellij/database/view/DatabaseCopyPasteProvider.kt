/*
 * Handles copy, cut and paste in the database tree. When the registry flag is on and
 * `getSelectedLocalDataSourcesIfOnly` returns data sources, it puts their serialized settings on
 * the clipboard and marks them as cut in the shared `DatabaseTreeContext`. A later paste either
 * moves the cut data sources to another group or imports settings from the clipboard. Each change
 * runs inside a named command and registers an undoable action with `UndoManager`, and the outcome
 * is shown as a balloon notification. In every other case the work goes to element paste support
 * or to a `CopyPasteDelegator` built for the same tree.
 */
package com.intellij.database.view

import com.intellij.database.BasicModelRegistry
import com.intellij.database.DatabaseBundle
import com.intellij.database.actions.doCopyDataSourceSettings
import com.intellij.database.actions.getTransferableFromClipboard
import com.intellij.database.actions.importDataSourcesFromTextDirectly
import com.intellij.database.actions.importDataSourcesFromTextViaDialog
import com.intellij.database.actions.removeDataSources
import com.intellij.database.dataSource.AbstractDataSource
import com.intellij.database.dataSource.DataSourceSerializedSettingsTransferable
import com.intellij.database.dataSource.DataSourceSettingsCapsule
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.isDataSourceSettings
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.psi.DataSourceManager
import com.intellij.database.psi.DbDataSource
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DbUtil
import com.intellij.icons.AllIcons
import com.intellij.ide.CopyPasteDelegator
import com.intellij.ide.CopyPasteSupport
import com.intellij.ide.CopyProvider
import com.intellij.ide.CutProvider
import com.intellij.ide.PasteProvider
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.ex.ClipboardUtil
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.text.nullize
import com.thoughtworks.xstream.io.StreamException
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.datatransfer.UnsupportedFlavorException
import java.io.IOException
import java.util.LinkedHashSet
import javax.swing.Icon
import org.jetbrains.annotations.PropertyKey
import org.xmlpull.v1.XmlPullParserException

/**
 * Cut marks live in `context`, not here, so any other code that reads that context sees the same
 * cut state this provider sets and clears.
 */
class DatabaseCopyPasteProvider(private val context: DatabaseTreeContext, private val tree: Tree) : CopyProvider, CutProvider, PasteProvider {
  /**
   * Enablement and visibility checks may run on a background thread, and they read the clipboard
   * and the selection there.
   */
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  private val project: Project get() = context.project
  /**
   * Built once for the project and tree given at construction. It supplies the default behaviour
   * whenever the data-source path does not apply.
   */
  private val defaultDelegator: CopyPasteSupport? = CopyPasteDelegator(this.project, tree)

  /**
   * These getters ask the delegator again on every access instead of caching its providers.
   */
  private val copyProvider: CopyProvider? get() = if (defaultDelegator != null) defaultDelegator.getCopyProvider() else null
  private val cutProvider: CutProvider? get() = if (defaultDelegator != null) defaultDelegator.getCutProvider() else null
  private val pasteProvider: PasteProvider? get() = if (defaultDelegator != null) defaultDelegator.getPasteProvider() else null

  /**
   * Copies data sources only when the flag is on and the selection helper returns a non-null
   * collection. Otherwise the default copy provider, if any, gets the call.
   */
  override fun performCopy(dataContext: DataContext) {
    if (Companion.copyDataSourceEnabled) {
      val dataSources = dataContext.getSelectedLocalDataSourcesIfOnly()
      if (dataSources != null) {
        doCopyDataSources(dataSources)
        return
      }
    }

    val defaultCopyProvider = this.copyProvider
    if (defaultCopyProvider != null) {
      defaultCopyProvider.performCopy(dataContext)
    }
  }

  override fun performCut(dataContext: DataContext) {
    if (Companion.copyDataSourceEnabled) {
      val dataSources = dataContext.getSelectedLocalDataSourcesIfOnly()
      if (dataSources != null) {
        // Running the cut as a named command groups its undoable action under one entry in the
        // undo history.
        doInsideCommand("database.view.command.name.cut.data.sources") { doCutDataSources(dataSources) }
        return
      }
    }

    val defaultCutProvider = this.cutProvider
    if (defaultCutProvider != null) {
      defaultCutProvider.performCut(dataContext)
    }
  }

  /**
   * Undo clears every cut mark through `undoCut`, and redo marks the stored ids as cut again. The
   * `cancelled` flag makes repeated calls harmless: a second undo in a row, or a redo without a
   * prior undo, does nothing.
   */
  inner class CutDataSourceUndoableAction(dataSourceIds: Iterable<String>, val dataSourcesText: String) : DvUndoableAction {
    override var performedNanoTime: Long = -1L
    /**
     * The ids are copied into a set at construction, so later changes to the caller's iterable do
     * not affect redo.
     */
    private val dsIds = dataSourceIds.toSet()
    private var cancelled = false

    override fun undo() {
      if (cancelled) return
      undoCut()
      cancelled = true
    }

    override fun redo() {
      if (!cancelled) return
      context.assignCutDataSourcesIds(dsIds)
      cancelled = false
      context.invokeRefresh()
    }
  }

  private fun doCopyDataSources(dataSources: Collection<LocalDataSource>) {
    // The notification is shown whatever `doCopyDataSourceSettings` returns.
    doCopyDataSourceSettings(dataSources)
    sayInBalloon2(
      iconOfCopy,
      dataSources.size,
      "database.view.data.sources.copied.1",
      "database.view.data.sources.copied.2"
    )
  }

  private fun doCutDataSources(dataSources: Collection<LocalDataSource>) {
    // When `doCopyDataSourceSettings` returns null, the method stops here with nothing marked as
    // cut and no undo entry registered.
    val text = doCopyDataSourceSettings(dataSources) ?: return

    // A `LinkedHashSet` drops duplicate ids and keeps selection order.
    val cutIds = dataSources.mapTo(LinkedHashSet()) { obj: LocalDataSource -> obj.getUniqueId() }
    val undoableAction = CutDataSourceUndoableAction(cutIds, text)
    UndoManager.getInstance(project).undoableActionPerformed(undoableAction)

    // Cut data sources stay in place until a paste moves them; the mark is only state in the
    // context.
    context.assignCutDataSources(dataSources)

    // Collapsing and then clearing the selection leaves no cut node selected, so the next action
    // does not act on it.
    val selectionPaths = tree.selectionPaths
    if (selectionPaths != null) {
      for (path in selectionPaths) {
        tree.collapsePath(path)
      }
    }
    tree.clearSelection()

    sayInBalloon2(
      iconOfCut,
      dataSources.size,
      "database.view.data.sources.cut.1",
      "database.view.data.sources.cut.2"
    )
  }

  /**
   * A data-source selection enables copy by itself. Otherwise the default provider decides, and
   * with no provider the answer is false.
   */
  override fun isCopyEnabled(dataContext: DataContext): Boolean {
    if (isDataSourceCopyAndCutEnabled(dataContext)) return true

    val dcp = this.copyProvider ?: return false
    return dcp.isCopyEnabled(dataContext)
  }

  override fun isCopyVisible(dataContext: DataContext): Boolean {
    if (isDataSourceCopyAndCutEnabled(dataContext)) return true

    val dcp = this.copyProvider ?: return false
    return dcp.isCopyVisible(dataContext)
  }

  override fun isCutEnabled(dataContext: DataContext): Boolean {
    if (isDataSourceCopyAndCutEnabled(dataContext)) return true

    val dcp = this.cutProvider ?: return false
    return dcp.isCutEnabled(dataContext)
  }

  override fun isCutVisible(dataContext: DataContext): Boolean {
    if (isDataSourceCopyAndCutEnabled(dataContext)) return true

    val dcp = this.cutProvider ?: return false
    return dcp.isCutVisible(dataContext)
  }

  /**
   * Despite the helper's name, only the registry flag and the current selection are checked; the
   * clipboard is not read.
   */
  fun isDataSourceCopyAndCutEnabled(dataContext: DataContext): Boolean {
    return clipboardContainsDataSourcesOnlyAndItCanBeCopied(dataContext)
  }

  private fun clipboardContainsDataSourcesOnlyAndItCanBeCopied(dataContext: DataContext): Boolean {
    if (Companion.copyDataSourceEnabled) {
      val dataSources = dataContext.getSelectedLocalDataSourcesIfOnly()
      return dataSources != null
    }
    else {
      return false
    }
  }

  /**
   * Checked in order: element paste, then data-source paste, then the default provider. `doPaste`
   * tries the same three in a different order.
   */
  override fun isPastePossible(dataContext: DataContext): Boolean {
    if (DbElementPasteProvider.canPasteElement(dataContext)) {
      return true
    }

    // Passing `false` means a single selected node of any kind is accepted here.
    if (isDataSourcePasteEnabled(dataContext, false)) return true

    val dpp = this.pasteProvider ?: return false
    return dpp.isPastePossible(dataContext)
  }

  override fun isPasteEnabled(dataContext: DataContext): Boolean {
    if (DbElementPasteProvider.canPasteElement(dataContext)) {
      return true
    }

    if (isDataSourcePasteEnabled(dataContext, false)) return true

    val dpp = this.pasteProvider ?: return false
    return dpp.isPasteEnabled(dataContext)
  }

  fun isDataSourcePasteEnabled(dataContext: DataContext, andVisible: Boolean): Boolean {
    return canPaste(dataContext, andVisible)
  }

  override fun performPaste(dataContext: DataContext) {
    doPaste(dataContext)
  }

  /**
   * Accepts the clipboard if it holds the settings flavor or any plain string. For example, with a
   * string on the clipboard and one selected table node, it returns false when `canShow` is true
   * and true when `canShow` is false. Two or more selected nodes always give false.
   */
  private fun canPaste(dataContext: DataContext, canShow: Boolean): Boolean {
    val transferableFromClipboard = getTransferableFromClipboard()
    if (transferableFromClipboard == null) {
      return false
    }
    val t: Transferable = transferableFromClipboard

    // The string's content is not checked here; `tryToPasteDataSource` checks it later.
    val ok = t.isDataFlavorSupported(DataSourceSerializedSettingsTransferable.FLAVOR) || t.isDataFlavorSupported(DataFlavor.stringFlavor)
    if (!ok) {
      return false
    }
    // 0 selectedNode is OK
    // 1 selectedNode must be dbNode
    // 2+ selectedNode is bad

    val selectedNodes = dataContext.selectedNodesArray
    val selectedNodesCount = selectedNodes.size

    if (selectedNodesCount == 0) {
      return true
    }
    else if (selectedNodesCount >= 2) {
      return false
    }
    else // count == 1
    {
      if (!canShow) return true
      val selectedNode = selectedNodes.firstOrNull()
      return selectedNode is DasDataSource
    }
  }

  /**
   * Data-source paste comes first, so settings on the clipboard are never passed on to element
   * paste or the default provider.
   */
  private fun doPaste(dataContext: DataContext) {
    val ok = tryToPasteDataSource(dataContext)
    if (ok) return

    if (DbElementPasteProvider.tryPasteElement(dataContext)) {
      return
    }

    val dpp = this.pasteProvider
    if (dpp != null) {
      dpp.performPaste(dataContext)
    }
  }

  /**
   * Unlike `doPaste`, this has no fallback. Anything other than data-source data on the clipboard
   * produces an error balloon.
   */
  fun doPasteDataSourceOrShowError(dataContext: DataContext) {
    val ok = tryToPasteDataSource(dataContext)
    if (!ok) {
      sayInBalloon(
        NotificationType.ERROR,
        iconOfPaste,
        "database.view.clipboard.contains.no.data.source"
      )
    }
  }

  /**
   * Returns true when the clipboard held data-source data, which tells callers the paste is
   * handled. Settings text returns true even with the flag off, and in that case nothing is
   * imported.
   */
  private fun tryToPasteDataSource(dataContext: DataContext): Boolean {
    val transferableFromClipboard = getTransferableFromClipboard()
    if (transferableFromClipboard == null) {
      return false
    }
    val t = transferableFromClipboard

    val capsule = tryToGetCapsule(t)
    if (capsule != null) {
      // It is a move only when the capsule's ids equal the cut ids exactly; any other capsule is
      // imported as new data sources.
      if (context.isSomeDataSourceCut() && areCutDataSourcesSameAs(capsule.ids)) {
        doInsideCommand("database.view.command.name.move.data.sources") { doMoveDataSources(dataContext) }
      }
      else {
        doInsideCommand("database.view.command.name.paste.data.sources") { doPasteDataSourcesFromCapsule(capsule, dataContext) }
      }
      return true
    }

    val textInClipboard = ClipboardUtil.getTextInClipboard()
    if (textInClipboard != null) {
      // Whitespace is trimmed so text copied with surrounding blank lines is still recognised as
      // settings.
      val text = textInClipboard.trim()
      if (isDataSourceSettings(text)) {
        if (copyDataSourceEnabled) {
          doInsideCommand("database.view.command.name.paste.data.sources") { doPasteDataSourcesFromText(text, dataContext) }
        }
        return true
      }
      else {
        return false
      }
    }
    return false
  }

  /**
   * Read failures are logged and turn into null, so the caller falls back to the text path.
   * Expected failures are logged at debug level, anything else at warn. Transfer data of another
   * type also gives null.
   */
  private fun tryToGetCapsule(t: Transferable): DataSourceSettingsCapsule? {
    if (isOurFlavourSupported(t)) {
      try {
        val capsule = t.getTransferData(DataSourceSerializedSettingsTransferable.FLAVOR)
        return capsule as? DataSourceSettingsCapsule
      }
      catch (ufe: UnsupportedFlavorException) {
        log.debug("Failed to get capsule — unsupported flavor: " + ufe.message, ufe)
      }
      catch (ioe: IOException) {
        log.debug("Failed to get capsule — IO error: " + ioe.message, ioe)
      }
      catch (e: Exception) {
        log.warn("Failed to get capsule — unexpected exception " + e.javaClass + ": " + e.message, e)
      }
    }
    return null
  }

  private fun isOurFlavourSupported(t: Transferable): Boolean {
    return t.isDataFlavorSupported(DataSourceSerializedSettingsTransferable.FLAVOR)
  }

  /**
   * Clears every cut mark, not only those from one action, and then refreshes the view.
   */
  fun undoCut() {
    context.clearCut()
    context.invokeRefresh()
  }

  /**
   * Compares as sets, so order and duplicates do not matter. For example, `["a","b","a"]` against
   * cut ids `{"a","b"}` gives true. Null or empty input, or no cut state, gives false.
   */
  private fun areCutDataSourcesSameAs(ids: Array<String?>?): Boolean {
    if (ids == null || ids.isEmpty()) return false
    if (!context.isSomeDataSourceCut()) return false
    val cutIds = context.getCutDataSourcesIds() ?: return false
    if (cutIds.isEmpty()) return false

    val set: Set<String?> = ids.toSet()
    return cutIds == set
  }

  private fun doMoveDataSources(dataContext: DataContext) {
    val dataSourcesIds = context.getCutDataSourcesIds() ?: return
    val dataSources = findDataSources(dataSourcesIds)
    // Data sources with no group are stored as an empty string; `nullize` turns that back into
    // null on undo.
    val oldPaths = dataSources.associateBy({ it.getUniqueId() }, { it.getGroupName() ?: "" })

    // The target group comes from the first selected node; with nothing selected it is null.
    val newPath = getPasteGroupPath(dataContext)
    for (dataSource in dataSources) {
      // A data source whose manager lookup returns null is silently left in its old group.
      val manager = DataSourceManager.byDataSource(project, dataSource as RawDataSource)
      if (manager != null) {
        manager.setGroupName(dataSource as RawDataSource, newPath)
      }
    }

    // The ids are captured before `clearCut`, so undo can mark the same data sources as cut again.
    val undoableAction = MoveDataSourceUndoableAction(dataSourcesIds, oldPaths, newPath)
    context.clearCut()
    UndoManager.getInstance(project).undoableActionPerformed(undoableAction)
    context.invokeRefresh()

    sayInBalloon2(
      iconOfPaste,
      dataSources.size,
      "database.view.data.sources.moved.1",
      "database.view.data.sources.moved.2"
    )
  }

  private fun doPasteDataSourcesFromCapsule(capsule: DataSourceSettingsCapsule, dataContext: DataContext) {
    // Cut marks are dropped first, so pasting any other capsule ends a pending move.
    context.clearCut()
    val groupPath = getPasteGroupPath(dataContext)

    val text = capsule.content
    val importedDataSources = importDataSourcesFromTextViaDialog(text, project, groupPath)
    // Undo needs the ids of the imported copies; these differ from the ids inside the capsule.
    val importedIds = importedDataSources.mapTo(ArrayList()) { obj -> obj.getUniqueId() }
    val undoableAction = PasteDataSourceUndoableAction(importedIds, text)
    UndoManager.getInstance(project).undoableActionPerformed(undoableAction)

    sayInBalloon2(
      iconOfPaste,
      importedDataSources.size,
      "database.view.data.sources.pasted.1",
      "database.view.data.sources.pasted.2"
    )
  }

  /**
   * Undo removes the imported data sources by id. Redo imports the same text again directly,
   * without the dialog, and passes null instead of the original group path.
   */
  inner class PasteDataSourceUndoableAction(dataSourceIds: Iterable<String>, private val dataSourcesText: String) : DvUndoableAction {
    override var performedNanoTime: Long = -1L
    /**
     * This is a `var` because redo creates data sources with new ids, and the next undo must
     * remove those.
     */
    private var dsIds = dataSourceIds.toSet()
    private var undone = false

    override fun undo() {
      if (undone) return
      removeDataSources(project, dsIds)
      undone = true
    }

    override fun redo() {
      if (!undone) return
      val dataSources = importDataSourcesFromTextDirectly(dataSourcesText, project, null)
      dsIds = dataSources.mapTo(LinkedHashSet()) { obj -> obj.getUniqueId() }

      undone = false
    }
  }

  /**
   * Undo puts each data source back in its old group and marks all of them as cut again, so
   * another paste can move them once more. Redo applies `newPath` again.
   */
  inner class MoveDataSourceUndoableAction(
    private val dataSourceIds: Set<String>,
    private val oldPaths: Map<String, String>,
    val newPath: String?,
  ) : DvUndoableAction {
    override var performedNanoTime: Long = -1L
    private var undone = false

    override fun undo() {
      if (undone) return
      val dataSources = findDataSources(dataSourceIds)
      for (dataSource in dataSources) {
        val manager = DataSourceManager.byDataSource(project, dataSource as RawDataSource)
        // An id missing from `oldPaths` gives null, and `nullize` also turns the stored empty
        // string back into null.
        manager?.setGroupName(dataSource, oldPaths.get(dataSource.getUniqueId()).nullize())
      }
      context.assignCutDataSourcesIds(dataSourceIds)

      undone = true
      context.invokeRefresh()
    }

    override fun redo() {
      if (!undone) return
      val dataSources = findDataSources(dataSourceIds)
      for (dataSource in dataSources) {
        val manager = DataSourceManager.byDataSource(project, dataSource as RawDataSource)
        manager?.setGroupName(dataSource as RawDataSource, newPath)
      }

      undone = false
      context.invokeRefresh()
    }
  }

  /**
   * Scans every data source in the project and keeps those whose id is in `ids`, after unwrapping,
   * and only if they are `AbstractDataSource`. Results follow the project's order, not the order
   * of `ids`. Unknown ids are skipped without error.
   */
  private fun findDataSources(ids: Set<String>): MutableCollection<AbstractDataSource> {
    val dataSources = DbUtil.getDataSources(project)
    val found = ArrayList<AbstractDataSource>(ids.size)
    for (dds in dataSources) {
      if (!ids.contains(dds.uniqueId)) {
        continue
      }
      val ds = DbImplUtil.unwrapDS(dds)
      if (ds is AbstractDataSource) {
        found.add(ds)
      }
    }
    return found
  }

  private fun doPasteDataSourcesFromText(text: String, dataContext: DataContext) {
    context.clearCut()

    val groupPath = getPasteGroupPath(dataContext)
    val importedDataSources: List<DbDataSource>

    // Parse failures are reported and stop the paste; since `clearCut` has already run, the cut
    // marks are lost anyway.
    try {
      importedDataSources = importDataSourcesFromTextViaDialog(text, project, groupPath)
    }
    catch (xpe: XmlPullParserException) {
      reportParsingError(xpe)
      return
    }
    catch (se: StreamException) {
      reportParsingError(se)
      return
    }

    val importedIds = importedDataSources.mapTo(ArrayList()) { obj -> obj.getUniqueId() }
    val undoableAction = PasteDataSourceUndoableAction(importedIds, text)
    UndoManager.getInstance(project).undoableActionPerformed(undoableAction)

    sayInBalloon2(
      iconOfPaste,
      importedDataSources.size,
      "database.view.data.sources.pasted.1",
      "database.view.data.sources.pasted.2"
    )
  }

  /**
   * For a data-source node the result is that data source's group. For a model element it is the
   * group of the data source that owns its model. With no selection or any other node it is null.
   */
  private fun getPasteGroupPath(dataContext: DataContext): String? {
    val selectedNodes = dataContext.selectedNodesArray
    if (selectedNodes.isEmpty()) {
      return null
    }

    val node: Any = selectedNodes[0]
    if (node is DataSourceNode) {
      return node.dataSource.getGroupName()
    }
    else if (node is BasicElement) {
      return getDataSourceGroupPath(node)
    }
    return null
  }

  private fun getDataSourceGroupPath(element: BasicElement): String? {
    val model = element.getModel()
    if (model == null) return null

    val dataSource = BasicModelRegistry.instance().getDataSource(model)
    return if (dataSource != null) dataSource.getGroupName() else null
  }

  /**
   * The runnable runs inside one named command with no group id, so each call is its own undo
   * step.
   */
  private fun doInsideCommand(messageKey: @PropertyKey(resourceBundle = "messages.DatabaseBundle") String, runnable: Runnable) {
    CommandProcessor.getInstance()
      .executeCommand(this.project, runnable, DatabaseBundle.message(messageKey), null)
  }

  private fun sayInBalloon(icon: Icon, messageKey: @PropertyKey(resourceBundle = "messages.DatabaseBundle") String, vararg params: Any) {
    sayInBalloon(NotificationType.INFORMATION, icon, messageKey, *params)
  }

  private fun sayInBalloon(
    notificationType: NotificationType,
    icon: Icon,
    messageKey: @PropertyKey(resourceBundle = "messages.DatabaseBundle") String,
    vararg params: Any,
  ) {
    // The notification is built and shown later on the UI thread, so callers can use this method
    // from inside commands.
    invokeLater {
      val messageText = DatabaseBundle.message(messageKey, *params)
      Notification(notificationGroupId, messageText, notificationType).setIcon(icon).notify(context.project)
    }
  }

  /**
   * A count of 1 uses `messageKey1` with no parameters, and a count of 2 or more uses
   * `messageKey2` with the count; for example, 3 shows the second key with 3. A count of 0 or
   * below shows nothing.
   */
  private fun sayInBalloon2(
    icon: Icon, number: Int, messageKey1: @PropertyKey(resourceBundle = "messages.DatabaseBundle") String,
    messageKey2: @PropertyKey(resourceBundle = "messages.DatabaseBundle") String,
  ) {
    if (number == 1) {
      sayInBalloon(icon, messageKey1)
    }
    else  // 0 and <0 shouldn't be used, actually
    if (number >= 2) {
      sayInBalloon(icon, messageKey2, number)
    }
  }

  fun isNodeCut(node: Any): Boolean {
    return context.isNodeCut(node)
  }

  // reports the innermost cause of a failed import
  private fun reportParsingError(exception: Exception) {
    // Follows `cause` links to the end. If A wraps B and B wraps C, it reports C's class name and
    // message.
    var e: Throwable = exception
    while (e.cause != null) e = e.cause!!

    val exceptionMessage = e.javaClass.name + ": " + e.message
    log.warn("Failed to import data sources from text: " + exceptionMessage)
    sayInBalloon(NotificationType.ERROR, iconOfPaste, "database.view.clipboard.contains.unexpected.data", exceptionMessage)
  }

  companion object {
    private val log = Logger.getInstance(DatabaseCopyPasteProvider::class.java)

    /**
     * Every balloon from this provider is posted under this group id.
     */
    private const val notificationGroupId = "Data Source clipboard action"


    private val iconOfCopy = AllIcons.Actions.Copy
    private val iconOfCut = AllIcons.Actions.MenuCut
    private val iconOfPaste = AllIcons.Actions.MenuPaste

    /**
     * Read on every access with a default of true, so changing the registry takes effect on the
     * next action.
     */
    private val copyDataSourceEnabled: Boolean
      get() = Registry.`is`("database.view.copy.datasource", true)


  }
}
