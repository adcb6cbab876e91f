package com.intellij.database.editor

import com.intellij.database.DatabaseBundle
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.application.EDT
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
import kotlinx.coroutines.launch

/**
 * Builds a panel asking whether to refresh the structure, with the question and yes/no buttons
 * centered. An error panel may later be placed in the south slot.
 */
internal fun buildRefreshPanel(
  structureEditorModel: TableStructureEditorModel
): JComponent {
  val bl = BorderLayout()
  val result = JBPanel<JBPanel<*>>(bl)
  // Detaches whatever sits in the south slot of the layout. It does nothing when that slot is
  // empty, so running it twice is harmless.
  val hideErrorPanel = Runnable {
    val c = bl.getLayoutComponent(BorderLayout.SOUTH)
    if (c != null) {
      bl.removeLayoutComponent(c)
    }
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
            // The yes handler gets the hide callback and the outer panel so it can clear or show
            // an error there. No dispatcher is passed, so it runs on the scope's default context.
            structureEditorModel.coroutineScope.launch(
              block = TableStructureFileEditorBuildRefreshPanelCenterRefreshPanelClosure1x1x1x2x1x1(structureEditorModel, hideErrorPanel, result))
          }
          button(DatabaseBundle.message("editor.tab.structure.refresh.answer.no")) {
            // The no handler is pinned to the EDT, since it runs UI work from the button click.
            structureEditorModel.coroutineScope.launch(
              Dispatchers.EDT,
              block = TableStructureFileEditorBuildRefreshPanelCenterRefreshPanelClosure1x1x1x2x2x1(structureEditorModel))
          }
        }
      }
    }
  }
  result.add(centerRefreshPanel, BorderLayout.CENTER)
  return result
}

internal fun createAction(
  templatePresentation: Presentation,
  isDefault: Boolean,
  isEnabled: () -> Boolean,
  onAction: () -> Unit,
): AnAction = object : JButtonAction(templatePresentation.text) {
  init {
    // Copies the caller's presentation so icon, description and other fields match it, not only
    // the text given to the superclass.
    this.templatePresentation.copyFrom(templatePresentation)
  }

  override fun actionPerformed(e: AnActionEvent) = onAction()

  // Enablement is recomputed on every update from the supplied callback, so it follows live state.
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = isEnabled()
  }

  override fun createButton(): JButton = TableStructureFileEditorCreateActionCreateButtonClosure1x1(isDefault)
  // Updates run on a background thread, so the isEnabled callback must not need the EDT.
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
