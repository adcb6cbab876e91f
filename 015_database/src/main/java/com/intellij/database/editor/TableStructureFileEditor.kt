/*
 * Shows a table-structure editing form in an editor tab, with a model deciding what is displayed.
 * On construction the editor starts a loading overlay and installs three callbacks on the model.
 * The first builds the dialog UI on a background dispatcher and wraps it in a panel. The second
 * swaps that panel into a card layout on the EDT, under an apply/revert toolbar. The third adds a
 * refresh card. Modification status and saved editor state both come from the model, so the
 * toolbar actions enable only while the model reports changes.
 */
package com.intellij.database.editor

import com.intellij.database.DatabaseBundle
import com.intellij.database.actions.ddl.DbModifyObjectDialogPanel
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.fileEditor.FileEditorStateLevel
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.impl.IdeGlassPaneImpl
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.ui.dsl.builder.AlignX
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.awt.BorderLayout
import java.awt.CardLayout
import java.beans.PropertyChangeListener
import java.beans.PropertyChangeSupport
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JRootPane

/**
 * [FileEditor] implementation to edit database tables
 */
class TableStructureFileEditor internal constructor(private val file: VirtualFile, private val coroutineScope: CoroutineScope,
                                                    private val tableStructureEditorModel: TableStructureEditorModel) : FileEditor {
  private val propertyChangeSupport = PropertyChangeSupport(this)

  private val userDataHolder = UserDataHolderBase()

  /**
   * Default toolbar button that runs the model's apply handler; it is enabled only while
   * hasChanges() is true, through isModified.
   */
  private val applyAction = run {
    val presentation = Presentation.newTemplatePresentation()
    presentation.putClientProperty(ActionUtil.SHOW_TEXT_IN_TOOLBAR, true)
    presentation.icon = null
    presentation.text = DatabaseBundle.message("action.apply.edits")
    createAction(
      templatePresentation = presentation,
      isDefault = true,
      isEnabled = ::isModified,
      onAction = tableStructureEditorModel::onApply)
  }

  /**
   * Same enablement rule as apply, but it is not the default button and it calls the model's
   * revert handler.
   */
  private val revertAction = run {
    val presentation = Presentation.newTemplatePresentation()
    presentation.putClientProperty(ActionUtil.SHOW_TEXT_IN_TOOLBAR, true)
    presentation.icon = null
    presentation.text = DatabaseBundle.message("action.revert.edits")
    createAction(
      templatePresentation = presentation,
      isDefault = false,
      isEnabled = ::isModified,
      onAction = tableStructureEditorModel::onRevert)
  }

  /**
   * Panel currently shown. Each onDialogPanelReady call replaces it; it is used to find the old
   * card to remove and to choose the focus target.
   */
  private var dbDialogPanel: DbModifyObjectDialogPanel? = null

  /**
   * Holds the "dialog" and "refresh" cards.
   */
  private val cardPane = JPanel(CardLayout())

  private val contentPane = JBLoadingPanel(BorderLayout(), this).apply {
    add(cardPane)
  }

  /**
   * Returned as the editor component; the IDE glass pane is attached here and the loading panel is
   * its content.
   */
  private val rootPane = JRootPane().apply {
    contentPane = this@TableStructureFileEditor.contentPane
    glassPane = IdeGlassPaneImpl(this, false)
  }

  /**
   * Ensures only the first setState call can pass a recovery state to the model.
   */
  private val isStateSet = AtomicBoolean(false)

  init {
    contentPane.startLoading()
    contentPane.setLoadingText(DatabaseBundle.message("editor.tab.structure.loading"))

    // Dialog UI creation runs on Dispatchers.Default, while the panel wrapper is built back in the
    // caller's context. A null searchPath throws here. Every later UI change is reported to the
    // model through onModelChanged.
    tableStructureEditorModel.dialogPanelBuilder = { model ->
      val dialogUi = withContext(Dispatchers.Default) {
        DbEditorDialogUiFactory.createDialogUi(this@TableStructureFileEditor, model)
      }
      DbModifyObjectDialogPanel(dialogUi, model.dataSource, model.searchPath!!, model::onApplied,
                                TableStructureFileEditor::class.java.name, "", true, { model.onRefreshed() }).also {
        dialogUi.addOnChanged { model.onModelChanged() }
      }
    }
    tableStructureEditorModel.onDialogPanelReady = { dialogPanel ->
      coroutineScope.launch(Dispatchers.EDT) {
        // show the dialog panel below the apply/revert toolbar (the one made again after Apply in place of the one before)
        dbDialogPanel?.component?.parent?.let { cardPane.remove(it) }
        // Assigned before the card is built, so getPreferredFocusedComponent already targets the
        // new panel.
        dbDialogPanel = dialogPanel
        val dialogCard = JPanel(BorderLayout()).apply {
          add(createTitlePane(), BorderLayout.NORTH)
          add(dialogPanel.component, BorderLayout.CENTER)
        }
        // The previous dialog card was removed above, so only one component holds the "dialog"
        // name.
        cardPane.add(dialogCard, "dialog")
        (cardPane.layout as CardLayout).show(cardPane, "dialog")
        // The loading overlay stays up until the dialog card is visible.
        contentPane.stopLoading()
      }
    }

    // The refresh card is added but not shown here, so the visible card stays unchanged. Loading
    // stops either way.
    tableStructureEditorModel.refreshPanelBuilder = { model ->
      contentPane.stopLoading()
      val refreshPanel = buildRefreshPanel(model)
      cardPane.add(refreshPanel, "refresh")
    }
  }

  override fun dispose() {
  }

  override fun getComponent(): JComponent {
    return rootPane
  }

  override fun getPreferredFocusedComponent(): JComponent? {
    return dbDialogPanel?.editorDialogUi?.editor?.preferredFocusComponent
  }

  private fun createTitlePane(): JComponent {
    val group = DefaultActionGroup().apply {
      add(revertAction)
      add(applyAction)
    }
    // Horizontal toolbar whose target component is the root pane; revert is added before apply, so
    // apply sits to its right.
    val toolbarComponent = ActionUtil.createToolbarComponent(rootPane, "EditorToolbar", group, true)
    return com.intellij.ui.dsl.builder.panel {
      row {
        panel {
          align(AlignX.RIGHT)

          row {
            cell(toolbarComponent)
          }
        }
      }
    }
  }

  override fun getName(): String {
    return DatabaseBundle.message("editor.tab.structure.title")
  }

  override fun setState(state: FileEditorState) {
    // compareAndSet succeeds only once; later calls do nothing. A state of another type is ignored
    // but still uses up the flag.
    if (isStateSet.compareAndSet(false, true)) {
      (state as? TableStructureFileEditorState)?.let {
        tableStructureEditorModel.recoveryState = it
      }
    }
  }

  override fun getState(level: FileEditorStateLevel): FileEditorState {
    // Only FULL requests get the model's recovery state. Every other level gets an empty
    // TableStructureFileEditorState.
    if (level == FileEditorStateLevel.FULL) {
      return tableStructureEditorModel.createRecoveryState()
    }
    return TableStructureFileEditorState()
  }

  /**
   * Drives both the tab's modified marker and the enabling of the apply and revert actions.
   */
  override fun isModified(): Boolean {
    return tableStructureEditorModel.hasChanges()
  }

  /**
   * Never reports invalid, whatever happens to the file.
   */
  override fun isValid(): Boolean {
    return true
  }

  override fun addPropertyChangeListener(listener: PropertyChangeListener) {
    propertyChangeSupport.addPropertyChangeListener(listener)
  }

  override fun removePropertyChangeListener(listener: PropertyChangeListener) {
    propertyChangeSupport.removePropertyChangeListener(listener)
  }

  override fun getFile(): VirtualFile {
    return file
  }

  override fun <T> getUserData(key: Key<T>): T? {
    return userDataHolder.getUserData(key)
  }

  override fun <T> putUserData(key: Key<T>, value: T?) {
    userDataHolder.putUserData(key, value)
  }

}
