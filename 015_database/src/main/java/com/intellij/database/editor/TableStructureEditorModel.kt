package com.intellij.database.editor

import com.intellij.database.actions.ddl.DbModifyObjectDialogPanel
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.ElementDelta
import com.intellij.database.model.ModelFun
import com.intellij.database.model.basic.BasicMajorObject
import com.intellij.database.util.ObjectPaths
import com.intellij.database.util.QNameUtil
import com.intellij.database.util.SearchPath
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The structure tab of a table editor: the object editor of the table (the modify-object dialog's panel, built by
 * [dialogPanelBuilder] once the tab was shown and the table is known), its recovery state and apply/revert.
 * A table known to be outdated first gets the refresh question ([refreshPanelBuilder]).
 */
class TableStructureEditorModel(private val project: Project, val coroutineScope: CoroutineScope, parentDisposable: Disposable) {
  lateinit var dialogPanelBuilder: suspend (TableStructureEditorModel) -> DbModifyObjectDialogPanel
  lateinit var onDialogPanelReady: (DbModifyObjectDialogPanel) -> Unit
  lateinit var refreshPanelBuilder: (TableStructureEditorModel) -> Unit

  /** The state the edits are restored from when the dialog panel is built. */
  var recoveryState: TableStructureFileEditorState = TableStructureFileEditorState.EMPTY

  internal lateinit var bootstrapper: TableStructureEditorBootstrapper
  lateinit var dataSource: LocalDataSource
    private set
  var searchPath: SearchPath? = null
    private set

  private var majorObject: BasicMajorObject? = null
  private var dialogPanel: DbModifyObjectDialogPanel? = null
  private var isActivated = false
  private var isStarted = false
  @Volatile
  private var isApplied = false

  fun initBootstrapper(majorObject: BasicMajorObject, dataSource: LocalDataSource) {
    this.majorObject = majorObject
    this.dataSource = dataSource
    searchPath = ObjectPaths.searchPathOf(majorObject.parent)
    bootstrapper = TableStructureEditorBootstrapper(project, majorObject.model, majorObject)
    maybeInitializeDialogPanel()
  }

  fun setActivatedOnce(value: Boolean) {
    isActivated = value
    maybeInitializeDialogPanel()
  }

  /** Starts once, when the tab was shown and the table is known. */
  private fun maybeInitializeDialogPanel() {
    val obj = majorObject ?: return
    if (!isActivated || isStarted) return
    isStarted = true
    if (obj.isOutdated) {
      coroutineScope.launch(Dispatchers.EDT) { refreshPanelBuilder(this@TableStructureEditorModel) }
    }
    else {
      coroutineScope.launch { initializeDialogPanel() }
    }
  }

  suspend fun initializeDialogPanel() {
    bootstrapper.recoveryState = recoveryState
    val panel = dialogPanelBuilder(this)
    dialogPanel = panel
    onDialogPanelReady(panel)
  }

  /** Brings the table's model up to date from the database. */
  suspend fun refresh() {
    ElementRefresher(project).refresh(majorObject ?: return, dataSource)
  }

  suspend fun connectAndRefresh() {
    refresh()
    withContext(Dispatchers.EDT) { initializeDialogPanel() }
  }

  fun onModelChanged() {
    recoveryState = createRecoveryState()
  }

  fun hasChanges(): Boolean = dialogPanel?.editorDialogUi?.isModified ?: recoveryState.hasChanges()

  /** Runs the changes in the database, as the dialog's OK does. */
  fun onApply() {
    isApplied = false
    dialogPanel?.perform()
  }

  /** The changes ran (the dialog's close): once the data source is refreshed, the tab is made again from the table on the server. */
  fun onApplied() {
    isApplied = true
  }

  /**
   * After the refresh that follows Apply: the refreshed table (under its new name, if renamed) is edited from now on, its new
   * state the tab's unchanged one (the applied edits are no longer pending). A run that failed keeps the edits.
   */
  fun onRefreshed() {
    val dialogModel = dialogPanel?.dialogModel ?: return
    if (!isApplied) return
    isApplied = false
    val path = ObjectPaths.of(dialogModel.targetOwner.find(dialogModel.identity)) ?: return
    coroutineScope.launch(Dispatchers.EDT) {
      val table = QNameUtil.findByPath(dataSource.model, path).firstOrNull() as? BasicMajorObject ?: return@launch
      initBootstrapper(table, dataSource)
      recoveryState = TableStructureFileEditorState.EMPTY
      initializeDialogPanel()
    }
  }

  fun onRevert() {
    coroutineScope.launch(Dispatchers.EDT) { revertModel() }
  }

  /** The edits made so far: each added, removed or modified element with the properties that differ. */
  fun createRecoveryState(): TableStructureFileEditorState {
    val dialogModel = dialogPanel?.dialogModel ?: return recoveryState
    val deltas = LinkedHashSet<ElementDelta<*>?>()
    dialogModel.fillCorrespondence(deltas, null)
    val result = TableStructureFileEditorState()
    for (delta in deltas) {
      val source = delta?.sourceElement
      val target = delta?.targetElement
      val element = target ?: source ?: continue
      val state = StructureRecoveryState()
      state.path = ModelFun.getObjectPath(element)
      state.operation = when {
        source == null -> DdlOperation.ADDED
        target == null -> DdlOperation.REMOVED
        else -> DdlOperation.MODIFIED
      }
      if (target != null) {
        for (property in target.metaObject.properties) {
          if (source == null || property.get(source) != property.get(target)) state.saveProperty(target, property.id.name)
        }
      }
      result.recoveryStates.add(state)
    }
    return result
  }
}
