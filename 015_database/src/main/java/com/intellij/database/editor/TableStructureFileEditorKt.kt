/*
 * Builds the prompt asking whether to refresh the table structure, and makes toolbar-style button
 * actions from plain callbacks. Choosing Yes runs connectAndRefresh in the model's coroutine
 * scope. If that fails, an error panel is added at the bottom of the result panel, and its close
 * button removes it again. Choosing No runs initializeDialogPanel on the EDT. createAction copies
 * a template presentation into a JButtonAction and asks its callbacks whether it is enabled and
 * what to do when it is clicked.
 */
package com.intellij.database.editor

import com.intellij.database.DatabaseBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.application.EDT
import com.intellij.database.run.ui.ErrorNotificationPanel
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.plus
import com.intellij.util.ui.JButtonAction

import java.awt.BorderLayout

import javax.swing.JButton
import javax.swing.JComponent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

internal fun buildRefreshPanel(structureEditorModel: TableStructureEditorModel): JComponent {
  val layout = BorderLayout()
  val result = JBPanel<JBPanel<*>>(layout)
  // Removes whatever sits in the SOUTH slot, which is where a failed refresh puts its error panel;
  // revalidate and repaint make Swing lay out and redraw the panel without it.
  val hideErrorPanel = Runnable {
    layout.getLayoutComponent(BorderLayout.SOUTH)?.let { result.remove(it); result.revalidate(); result.repaint() }
  }

  val centerRefreshPanel = panel {
    row {
      resizableRow()
      panel {
        align(AlignX.CENTER + AlignY.CENTER)
        row {
          cell(JBLabel(DatabaseBundle.message("editor.tab.structure.refresh.question")))
        }
        row {
          button(DatabaseBundle.message("editor.tab.structure.refresh.answer.yes")) {
            // The refresh runs inside the model's scope, so cancelling that scope stops it.
            structureEditorModel.coroutineScope.launch {
              try {
                structureEditorModel.connectAndRefresh()
              }
              catch (ex: Exception) {
                // ensureActive throws if this coroutine has been cancelled, so a refresh cut short
                // by cancellation adds no error panel.
                currentCoroutineContext().ensureActive()
                (ErrorNotificationPanel.create(ex.message, ex)
                   .addCloseButton(hideErrorPanel)
                   .build()
                ).also { result.add(it, BorderLayout.SOUTH) }
              }
            }
          }

          button(DatabaseBundle.message("editor.tab.structure.refresh.answer.no")) {
            // Dispatchers.EDT runs this on the Swing event thread.
            structureEditorModel.coroutineScope.launch(Dispatchers.EDT) {
              structureEditorModel.initializeDialogPanel()
            }
          }
        }
      }
    }
  }
  result.add(centerRefreshPanel, BorderLayout.CENTER)
  return result
}

internal fun createAction(templatePresentation: Presentation,
                 isDefault: Boolean,
                 isEnabled: () -> Boolean,
                 onAction: () -> Unit): AnAction = object : JButtonAction(templatePresentation.text) {
  // The superclass constructor takes only the text, so this copies the rest of the template
  // presentation, such as the icon and description.
  init {
    this.templatePresentation.copyFrom(templatePresentation)
  }

  override fun actionPerformed(e: AnActionEvent) = onAction()
  override fun update(e: AnActionEvent) {
    // The enabled flag is asked for again on every update through the callback, so it follows the
    // current editor state.
    e.presentation.isEnabled = isEnabled()
  }

  override fun createButton(): JButton {
    return object : JButton() {
      /**
       * The button reports the caller's isDefault flag rather than asking the root pane.
       */
      override fun isDefaultButton(): Boolean = isDefault
    }
  }
  // BGT runs update, and therefore isEnabled, on a background thread, so isEnabled must not need
  // the EDT.
  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT
}
