/*
 * Combines a data grid, a table-structure editor and a DDL code view into one file editor whose
 * bottom tabs follow the order of EditorTab entries. Each tab's costly work is deferred through
 * one-way flags. The structure model activates only once this editor has been selected in the file
 * editor manager and its tab shown. The data editor navigates to the stored descriptor only after
 * the editor is selected and the data tab is active. DDL code loads on first activation of the
 * code tab. Child editors are registered under this disposable, and dispose cancels the coroutine
 * scope and drops the message bus connection.
 */
package com.intellij.database.editor

import com.intellij.database.dataSource.DataSourceFun
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridDataHookUp
import com.intellij.database.datagrid.GridRow
import com.intellij.database.model.basic.BasicMajorObject
import com.intellij.database.util.DbeTierUtilCore
import com.intellij.database.util.QNameUtil
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl
import com.intellij.ide.plugins.DynamicPluginListener
import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.openapi.application.EDT
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.FileEditorStateLevel
import com.intellij.openapi.fileEditor.NavigatableFileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.ui.PrevNextActionsDescriptor
import com.intellij.ui.TabbedPaneWrapper
import com.intellij.util.messages.SimpleMessageBusConnection
import java.awt.BorderLayout
import java.beans.PropertyChangeListener
import java.beans.PropertyChangeSupport
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.SwingConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class DatabaseCompositeTableEditor(
  private val project: Project,
  private val file: VirtualFile,
  codeFile: VirtualFile,
  private val coroutineScope: CoroutineScope,
  private val initialEditors: Editors,
) : UserDataHolderBase(), NavigatableFileEditor, DataHookupContainer, DataGridContainer {
  private val propertyChangeSupport = PropertyChangeSupport(this)
  private val dataEditor = initialEditors.dataEditor
  /**
   * Null when the supplied code editor is not a TextEditor; caret positioning then does nothing
   * and focus on the code tab falls back to centerPanel.
   */
  private val codeTextEditor = initialEditors.codeEditor as? TextEditor
  private val codeEditor = DdlEditorComponent(project, codeFile, codeTextEditor)
  private val structureEditorModel: TableStructureEditorModel = TableStructureEditorModel(project, coroutineScope, this)
  private val structureEditor: FileEditor = TableStructureFileEditor(file, coroutineScope, structureEditorModel)
  private var tabbedPaneWrapper = createTabbedPaneWrapper()
  /**
   * Making the panel a focus cycle root with the tab component's traversal policy keeps focus
   * traversal inside the tabbed pane.
   */
  private val centerPanel = JPanel(BorderLayout()).apply {
    add(tabbedPaneWrapper.component, BorderLayout.CENTER)
    focusTraversalPolicy = tabbedPaneWrapper.component.focusTraversalPolicy
    isFocusCycleRoot = true
  }
  private val messageBusConnection: SimpleMessageBusConnection

  /**
   * These flags only ever go from false to true: the setters below ignore false and repeated true,
   * so each activation step runs at most once through them.
   */
  private var isCompositeEditorSelectedOnce = false
  private var isStructureEditorSelectedOnce = false
  private var isDdlEditorActivatedOnce = false
  private var dataFileDescriptor: OpenDataFileDescriptor? = null
  private var isDataEditorActivatedOnce = false

  private fun setCompositeEditorSelectedOnce(value: Boolean) {
    if (!isCompositeEditorSelectedOnce && value) {
      isCompositeEditorSelectedOnce = value
      tryActivateStructureEditor()
    }
  }

  private fun setStructureEditorSelectedOnce(value: Boolean) {
    if (!isStructureEditorSelectedOnce && value) {
      isStructureEditorSelectedOnce = value
      tryActivateStructureEditor()
    }
  }

  /**
   * Both conditions are required; for example, restoring state that selects the structure tab
   * before the editor is selected in the editor manager does nothing until selectionChanged sets
   * the other flag.
   */
  private fun tryActivateStructureEditor() {
    if (isCompositeEditorSelectedOnce && isStructureEditorSelectedOnce) {
      structureEditorModel.setActivatedOnce(true)
    }
  }

  private fun setDdlEditorActivatedOnce(value: Boolean) {
    if (!isDdlEditorActivatedOnce && value) {
      isDdlEditorActivatedOnce = value
      // Runs later on the EDT inside coroutineScope, so it is dropped if the scope is cancelled in
      // dispose before it starts.
      coroutineScope.launch(Dispatchers.EDT) {
        codeEditor.loadDdlCode()
      }
    }
  }

  /**
   * Unlike the once-setters, this may run repeatedly: each call replaces the descriptor and
   * navigates again if both activation conditions already hold; a null value only clears it.
   */
  private fun setDataFileDescriptor(value: OpenDataFileDescriptor?) {
    dataFileDescriptor = value
    tryActivateDataEditor()
  }

  private fun setDataEditorActivatedOnce(value: Boolean) {
    if (!isDataEditorActivatedOnce && value) {
      isDataEditorActivatedOnce = value
      tryActivateDataEditor()
    }
  }

  /**
   * Tab index equals the EditorTab ordinal because init adds tabs in entries order; an index of -1
   * or beyond the entries throws.
   */
  private fun getSelectedTab(tabbedPane: TabbedPaneWrapper) =
    if (tabbedPane.selectedIndex in EditorTab.entries.indices) EditorTab.entries[tabbedPane.selectedIndex]
    else error("Unexpected tab selected: index=${tabbedPane.selectedIndex}. Actual number of tabs=${EditorTab.entries.size}")

  private fun setSelectedTab(tabbedPane: TabbedPaneWrapper, value: EditorTab) {
    tabbedPane.selectedIndex = value.ordinal
  }

  private fun tryActivateDataEditor() {
    if (isCompositeEditorSelectedOnce && isDataEditorActivatedOnce) {
      dataFileDescriptor?.let { dataEditor.navigateTo(it) }
    }
  }

  /**
   * Data and structure tabs are wrapped by createEditorComponent, while the code tab's component
   * is added directly without dumb-mode wrapping.
   */
  private fun addTab(tabbedPane: TabbedPaneWrapper, tab: EditorTab) = when (tab) {
    EditorTab.DATA_EDITOR ->
      addTab(tabbedPane, initialEditors.dataEditorDisplayName, initialEditors.dataEditor)
    EditorTab.STRUCTURE_EDITOR ->
      addTab(tabbedPane, structureEditor.name, structureEditor)
    EditorTab.CODE_EDITOR ->
      tabbedPane.addTab(initialEditors.codeEditorDisplayName, codeEditor.component)
  }

  private fun selectAndActivateTab(tab: EditorTab) {
    setSelectedTab(tabbedPaneWrapper, tab)
    initActiveTab()
  }

  /**
   * Called from the tab change listener and from navigation; dispatches the first-activation step
   * for whichever tab is currently selected.
   */
  private fun initActiveTab() {
    when (getSelectedTab(tabbedPaneWrapper)) {
      EditorTab.DATA_EDITOR -> setDataEditorActivatedOnce(true)
      EditorTab.STRUCTURE_EDITOR -> setStructureEditorSelectedOnce(true)
      EditorTab.CODE_EDITOR -> setDdlEditorActivatedOnce(true)
    }
  }

  /**
   * Matches tabs by title, so any tab whose title equals the structure editor's name is toggled;
   * disabled while DbeTierUtilCore reports the free tier.
   */
  private fun adjustStructurePane() {
    for (idx in 0..<tabbedPaneWrapper.tabCount) {
      if (structureEditor.name == tabbedPaneWrapper.getTitleAt(idx)) {
        tabbedPaneWrapper.setEnabledAt(idx, !DbeTierUtilCore.isFreeTier())
      }
    }
  }

  /**
   * The change listener is attached only after tabs are added and the data tab selected, so
   * building the pane does not trigger initActiveTab.
   */
  init {
    Disposer.register(this, initialEditors.codeEditor)
    Disposer.register(this, initialEditors.dataEditor)
    Disposer.register(this, structureEditor)
    Disposer.register(this, codeEditor.disposable)

    (file as DatabaseElementVirtualFileImpl).let { dbFile ->
      val dbElement = dbFile.findElement(project)
      // The element can be absent before the data source model is loaded; the callback then gives
      // up silently if no local data source exists or the object path matches nothing.
      if (dbElement == null) {
        val dsId = dbFile.dataSourceId
        val storage = DataSourceStorage.getProjectStorage(project)
        val dataSource: LocalDataSource? = storage.getDataSourceById(dsId)
        dataSource?.let {
          // The element is not in the model yet: wait until the data source is loaded
          storage.getLoadingPromise(it).onProcessed {
            val localDataSource = DataSourceFun.getLocalDataSource(dataSource) ?: return@onProcessed
            val basicMajorObject =
              QNameUtil.findByPath(dataSource.model, dbFile.objectPath).firstOrNull() as? BasicMajorObject ?: return@onProcessed
            structureEditorModel.initBootstrapper(basicMajorObject, localDataSource)
          }
        }
      }
      else {
        // The bootstrapper is initialized only if both the object and its data source resolve to
        // the expected types.
        val basicMajorObject = dbElement.delegate as? BasicMajorObject
        val localDataSource = dbElement.dataSource.delegateDataSource as? LocalDataSource
        if (basicMajorObject != null && localDataSource != null) {
          structureEditorModel.initBootstrapper(basicMajorObject, localDataSource)
        }
      }
    }

    EditorTab.entries.forEach { addTab(tabbedPaneWrapper, it) }
    setSelectedTab(tabbedPaneWrapper, EditorTab.DATA_EDITOR)

    tabbedPaneWrapper.addChangeListener {
      initActiveTab()
    }

    adjustStructurePane()

    // connect(this) ties the connection to this editor's lifetime, in addition to the explicit
    // disconnect in dispose.
    messageBusConnection = project.messageBus.connect(this)
      .also {
        it.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, object : FileEditorManagerListener {
          override fun selectionChanged(event: FileEditorManagerEvent) {
            // Only this editor becoming the selected one counts, which satisfies the shared
            // precondition of both tryActivate methods.
            if (event.newEditor == this@DatabaseCompositeTableEditor) {
              setCompositeEditorSelectedOnce(true)
            }
          }
        })

        it.subscribe(DynamicPluginListener.TOPIC, object : DynamicPluginListener {
          override fun pluginLoaded(pluginDescriptor: IdeaPluginDescriptor) {
            // Re-evaluates whether the structure tab is enabled when that plugin loads at runtime.
            if (pluginDescriptor.pluginId == PluginManagerCore.ULTIMATE_PLUGIN_ID) {
              adjustStructurePane()
            }
          }
        })
      }
  }

  override fun dispose() {
    coroutineScope.cancel()
    messageBusConnection.disconnect()
  }

  private fun createTabbedPaneWrapper(): TabbedPaneWrapper {
    val descriptor = PrevNextActionsDescriptor("NextEditorTab", "PreviousEditorTab")
    return TabbedPaneWrapper.createJbTabs(project, SwingConstants.BOTTOM, descriptor, this)
  }

  private fun addTab(tabbedPane: TabbedPaneWrapper, title: @NlsContexts.TabTitle String, editor: FileEditor) {
    val component = createEditorComponent(editor)
    tabbedPane.addTab(title, component)
  }

  private fun createEditorComponent(editor: FileEditor): JComponent = JPanel(BorderLayout()).also {
    val editorComponent = editor.component
    // Editors that are not dumb-aware are wrapped by DumbService so their handling during indexing
    // is left to the platform.
    it.add(if (editor.isDumbAware) editorComponent else DumbService.getInstance(project).wrapGently(editorComponent, editor),
           BorderLayout.CENTER)
  }

  override fun getFile(): VirtualFile = file

  override fun getComponent(): JComponent = centerPanel
  /**
   * Falls back to centerPanel when the selected tab's editor offers no focus target.
   */
  override fun getPreferredFocusedComponent(): JComponent =
    when (getSelectedTab(tabbedPaneWrapper)) {
      EditorTab.DATA_EDITOR -> dataEditor.preferredFocusedComponent
      EditorTab.STRUCTURE_EDITOR -> structureEditor.getPreferredFocusedComponent()
      EditorTab.CODE_EDITOR -> codeTextEditor?.preferredFocusedComponent
    } ?: centerPanel

  override fun getName() = "CompositeTableEditor"

  override fun getState(level: FileEditorStateLevel): FileEditorState =
    CompositeFileEditorState().also {
      it.dataEditorState = dataEditor.getState(level)
      it.structureEditorState = structureEditor.getState(level)
      // The selected tab is stored as a raw index and reapplied through EditorTab.entries in
      // setState.
      it.selectedTab = tabbedPaneWrapper.selectedIndex
    }

  override fun setState(state: FileEditorState) {
    when (state) {
      is TableStructureFileEditorState -> {
        structureEditor.setState(state)
      }
      is TableFileEditorState -> {
        dataEditor.setState(state)
        structureEditor.setState(state)
      }
      is CompositeFileEditorState -> {
        dataEditor.setState(state.dataEditorState)
        structureEditor.setState(state.structureEditorState as? TableStructureFileEditorState ?: TableStructureFileEditorState())
        // When data was loaded by a descriptor, the saved tab is not restored so the navigation's
        // tab choice wins; the marker is cleared after every branch.
        if (!OpenDataFileDescriptor.isDataLoadedByDescriptor(file)) {
          setSelectedTab(tabbedPaneWrapper, EditorTab.entries[state.selectedTab])
        }
      }
      else -> {
        structureEditor.setState(TableStructureFileEditorState.EMPTY)
      }
    }
    OpenDataFileDescriptor.clearDataLoadedByDescriptor(file)
  }

  /**
   * Descriptor types handled here are accepted directly; anything else is accepted only if the
   * data editor accepts it.
   */
  override fun canNavigateTo(navigatable: Navigatable) = navigatable is DatabaseCompositeTableEditorDescriptor
                                                         || navigatable is OpenDdlFileDescriptor
                                                         || navigatable is OpenStructureFileDescriptor
                                                         || dataEditor.canNavigateTo(navigatable)

  override fun navigateTo(navigatable: Navigatable) {
    // Marked first so the data and structure activation checks triggered below can succeed.
    setCompositeEditorSelectedOnce(true)
    when (navigatable) {
      is DatabaseCompositeTableEditorDescriptor -> {
        // Keeps the current tab and only runs its first-activation step.
        setDataFileDescriptor(navigatable.dataDescriptor)
        initActiveTab()
      }
      is OpenDataFileDescriptor -> {
        setDataFileDescriptor(navigatable)
        selectAndActivateTab(EditorTab.DATA_EDITOR)
      }
      is OpenStructureFileDescriptor -> {
        // The structure case still stores a data descriptor with null extras, so the data tab
        // navigates to this file when it is first activated.
        setDataFileDescriptor(OpenDataFileDescriptor(navigatable.project, navigatable.file, null, null))
        selectAndActivateTab(EditorTab.STRUCTURE_EDITOR)
      }
      is OpenDdlFileDescriptor -> {
        val dbElement = navigatable.targetDbElement
        // Caret move and tab switch are deferred to the EDT, while the data descriptor below is
        // stored immediately.
        coroutineScope.launch(Dispatchers.EDT) {
          positionCaret(navigatable.offset)
          selectAndActivateTab(EditorTab.CODE_EDITOR)
        }
        setDataFileDescriptor(OpenDataFileDescriptor(navigatable.project, dbElement.virtualFile, null, null))
      }
    }
  }

  private fun positionCaret(offset: Int) {
    codeTextEditor?.editor?.caretModel?.moveToOffset(offset)
  }

  /**
   * Only the structure editor's changes count as unsaved modifications.
   */
  override fun isModified() = structureEditor.isModified

  override fun isValid() = true

  override fun addPropertyChangeListener(listener: PropertyChangeListener) = propertyChangeSupport.addPropertyChangeListener(listener)

  override fun removePropertyChangeListener(listener: PropertyChangeListener) = propertyChangeSupport.removePropertyChangeListener(listener)

  override fun getStructureViewBuilder(): StructureViewBuilder? = dataEditor.structureViewBuilder

  override fun getDataHookup(): GridDataHookUp<GridRow, GridColumn> = dataEditor.dataHookup

  override fun getDataGrid(): DataGrid {
    return dataEditor.dataGrid
  }
}
