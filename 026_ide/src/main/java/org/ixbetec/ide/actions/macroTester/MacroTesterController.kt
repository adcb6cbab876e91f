package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.runReadActionBlocking
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.ixbetec.RsBundle
import org.ixbetec.lang.core.macros.MacroExpansionContext
import org.ixbetec.lang.core.macros.RangeMap
import org.ixbetec.lang.core.psi.RsMacroCase
import org.ixbetec.lang.core.psi.ext.RsMacroDefinitionBase

internal class MacroTesterController(
    macroDefinition: RsMacroDefinitionBase,
    macroCases: List<RsMacroCase>,
    private val editorManager: MacroTesterEditorManager,
    private val statusBarManager: EditorStatusBarManager,
    private val problemsPanel: MacroTesterProblemsPanel,
    private val errorHighlightingManager: MacroTesterErrorHighlightingManager,
    private val contextSuggestion: ContextSuggestionButton,
    private val remoteMacroTesterController: RemoteMacroTesterController,
    private val scope: CoroutineScope,
) : MacroMappingProvider {
    private var macroDefinition: RsMacroDefinitionBase = macroDefinition
    private var macroCases: List<RsMacroCase> = macroCases

    override var inputToOutputRangeMap: RangeMap? = null
    override var inputToMacroCaseMappings: List<InputToMacroCaseOffset>? = null
    override var offsetMapping: OffsetMapping? = null

    /** Explicitly selected macro case, or null for "Auto" (server picks). */
    var selectedMacroCase: RsMacroCase? = null

    /** The macro case that the server most recently auto-matched (for E2E highlighting in Auto mode). */
    private var lastAutoMatchedCase: RsMacroCase? = null

    /** The macro case to use for E2E syntax highlighting. */
    override val activeMacroCase: RsMacroCase?
        get() = selectedMacroCase ?: lastAutoMatchedCase ?: macroCases.firstOrNull()

    lateinit var caretHighlightingManager: MacroTesterCaretHighlightingManager
    private var syncJob: Job? = null

    /**
     * Switches to a different macro definition and its cases.
     * Cancels any previous sync operation and starts a new one.
     */
    fun switchMacroDefinition(newDef: RsMacroDefinitionBase, newCases: List<RsMacroCase>) {
        macroDefinition = newDef
        macroCases = newCases
        // Indices and cases from the old definition mean nothing for the new one, so both are
        // reset.
        selectedMacroCase = null
        lastAutoMatchedCase = null
        // Cancelling the old upload keeps a slower earlier definition from landing after the newer
        // one.
        syncJob?.cancel()
        syncJob = scope.launch {
            // PSI text must be read under a read action; the network call then runs outside it.
            val text = readAction { newDef.text }
            remoteMacroTesterController.updateMacroDefinition(text)
        }
    }

    /**
     * Computes the expanded macro output for the given [input] and [context],
     * via the remote macro-tester-server.
     */
    suspend fun computeExpansion(input: String, context: MacroExpansionContext): ExpansionComputationResult? {
        // Waits for any pending definition upload so the server never expands against a stale
        // macro definition.
        syncJob?.join()
        // A null index means Auto mode, letting the server pick the case; a case no longer in the
        // list yields -1.
        val caseIndex = selectedMacroCase?.let { macroCases.indexOf(it) }
        return remoteMacroTesterController.computeMacroExpansion(
            input, context, caseIndex
        )
    }

    /**
     * Applies the computation result to the UI: writes the macro case text,
     * updates the output editor, applies error highlighting and context suggestions.
     */
    internal fun applyResult(result: ExpansionComputationResult) {
        // Clears everything first so neither result branch leaves highlights, mappings or
        // suggestions from the previous run behind.
        resetState()

        // Auto-match tracking: record which case the server matched
        val autoMatched = result.autoMatchedCaseId?.let { macroCases.getOrNull(it) }
        // Only a case whose PSI is still valid is kept, so highlighting never reads an invalidated
        // element; an out-of-range id gives null.
        lastAutoMatchedCase = autoMatched?.takeIf { it.isValid }

        // Macro case text from result (for E2E highlighting)
        result.macroCaseText?.let { editorManager.updateMacroCaseText(it) }

        when (result) {
            is ExpansionComputationResult.Success -> {
                editorManager.setOutputText(result.formattedText)
                errorHighlightingManager.applyErrors(editorManager.outputEditor, result.translatedErrors)
                problemsPanel.update(editorManager.outputEditor, result.translatedErrors)
                statusBarManager.updateErrorCount(editorManager.outputEditor, result.translatedErrors.size)

                val suggestedContext = result.suggestedContext
                if (suggestedContext != null) {
                    contextSuggestion.showSuggestion(suggestedContext)
                } else {
                    contextSuggestion.hide()
                }

                // Mappings are published only on success; in the error branches they stay null
                // from the reset.
                inputToOutputRangeMap = result.rangeMap
                offsetMapping = result.composedMapping
                inputToMacroCaseMappings = result.inputToMacroCaseMappings
                // On success the input itself has no errors, so its counter is zeroed.
                statusBarManager.updateErrorCount(editorManager.inputEditor, 0)
            }

            is ExpansionComputationResult.Error -> {
                val expansionError = result.expansionError
                if (expansionError != null) {
                    errorHighlightingManager.applyErrors(editorManager.inputEditor, listOf(expansionError))
                    problemsPanel.update(editorManager.inputEditor, listOf(expansionError))
                    // Output and range maps are cleared so stale expansions cannot be navigated
                    // while the input shows the error.
                    clearOutputAndRangeMap()
                    statusBarManager.clearStatus(editorManager.outputEditor)
                    statusBarManager.updateErrorCount(editorManager.inputEditor, 1)
                    editorManager.showOutputPlaceholder(RsBundle.message("macro.tester.output.no.match"))
                    contextSuggestion.hide()
                } else {
                    // An error without a specific message has nothing to highlight, so only the
                    // placeholder is shown.
                    problemsPanel.clear()
                    statusBarManager.clearStatus(editorManager.outputEditor)
                    statusBarManager.updateErrorCount(editorManager.inputEditor, 0)
                    editorManager.showOutputPlaceholder(RsBundle.message("macro.tester.output.no.match"))
                }
            }
        }
    }

    /**
     * Re-reads the active macro case text and refreshes the macro case editor.
     */
    fun updateMacroCaseEditor() {
        // Falls back to an empty text when no case or pattern exists, clearing the editor.
        val caseText = runReadActionBlocking {
            activeMacroCase?.macroPattern?.text
        } ?: ""
        editorManager.updateMacroCaseText(caseText)
    }

    /**
     * Clears caret and error highlighting.
     */
    fun clearAll() {
        // The caret manager is assigned after construction, so it may not exist yet when this
        // runs.
        if (::caretHighlightingManager.isInitialized) caretHighlightingManager.clearAll()
        errorHighlightingManager.clearAll()
    }

    /**
     * Resets all controller state: range maps, mappings, highlights, errors, suggestions, status.
     */
     private fun resetState() {
        if (::caretHighlightingManager.isInitialized) caretHighlightingManager.clearAll()
        errorHighlightingManager.clearAll()
        clearOutputAndRangeMap()
        problemsPanel.clear()
        inputToMacroCaseMappings = null
        lastAutoMatchedCase = null
        contextSuggestion.hide()
        statusBarManager.clearAll()
    }

    private fun clearOutputAndRangeMap() {
        inputToOutputRangeMap = null
        offsetMapping = null
        editorManager.clearOutput()
    }
}
