/*
 * Runs one macro tester update. On the EDT it clears the controller and reads the selected
 * expansion context, then logs a usage event only when the input text changed. The expansion is
 * computed on a background dispatcher, and a delayed job shows a loading indicator only if that
 * takes longer than 300 ms. The result is then applied, and caret highlighting is refreshed from
 * the input editor's caret.
 */
package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.application.EDT
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.ixbetec.ide.statistics.RsMacroTesterUsageCollector
import org.ixbetec.lang.core.macros.MacroExpansionContext

/**
 * Processes new inputs for macro expansion, passes them to [MacroTesterController],
 * and applies results back to the UI.
 */
internal class MacroTesterDialogUpdateProcessor(
    private val dialog: MacroTesterDialog
) : suspend (MacroTesterDialog.UpdateRequest) -> Unit {

    override suspend fun invoke(request: MacroTesterDialog.UpdateRequest) {
        with(dialog) {
            // Clearing and reading the combo box touch Swing state, so they run on the EDT; the
            // cast fails if the selected item is not a MacroExpansionContext.
            val expansionContext = withContext(Dispatchers.EDT) {
                controller.clearAll()
                contextComboBox.selectedItem as MacroExpansionContext
            }

            if (request.eventType == MacroTesterDialog.UpdateEventType.INPUT_CHANGED) {
                RsMacroTesterUsageCollector.logMacroReexpandingRequested(project)
            }

            coroutineScope {
                // Show the loading indicator only if the expansion takes noticeable time
                val updatingJob = launch {
                    delay(300.milliseconds)
                    withContext(Dispatchers.EDT) {
                        outputEditorLoadingWrapper.startLoading(this@coroutineScope)
                    }
                }

                val expansionResult = withContext(Dispatchers.Default) {
                    controller.computeExpansion(request.text, expansionContext)
                }

                // Cancelling inside the delay means a fast expansion never shows the indicator,
                // and coroutineScope does not wait out the delay.
                updatingJob.cancel()
                withContext(Dispatchers.EDT) {
                    outputEditorLoadingWrapper.stopLoading()
                    // A null result leaves the output as clearAll left it.
                    expansionResult?.let { controller.applyResult(it) }
                    caretHighlightingManager.highlightFrom(
                        EditorSource.INPUT,
                        editorManager.inputEditor.caretModel.offset
                    )
                }
            }
        }
    }
}
