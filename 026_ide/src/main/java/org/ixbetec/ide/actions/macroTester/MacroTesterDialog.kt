package org.ixbetec.ide.actions.macroTester

import com.intellij.icons.AllIcons
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.util.Disposer
import com.intellij.ui.InplaceButton
import com.intellij.ui.JBSplitter
import com.intellij.ui.components.JBLabel
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.launchOnShow
import com.intellij.util.ui.components.BorderLayoutPanel
import fleet.rpc.client.durable
import java.awt.BorderLayout
import java.awt.FlowLayout
import javax.swing.JComponent
import javax.swing.JPanel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.ixbetec.RsBundle
import org.ixbetec.ide.statistics.RsMacroTesterUsageCollector
import org.ixbetec.lang.core.macros.MacroExpansionContext
import org.ixbetec.lang.core.psi.RsMacroCase
import org.ixbetec.lang.core.psi.ext.RsMacroDefinitionBase
import org.ixbetec.lang.core.psi.ext.getMacroBodyStubbed
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.annotations.Nls
import org.ixbetec.lang.core.macros.MacroExpansionContext.*
import org.ixbetec.lang.core.psi.RsCommonPsiFactory
import org.ixbetec.lang.core.psi.RsMacro

/**
 * The main dialog for testing Rust macros.
 *
 * It coordinates:
 * - [MacroTesterEditorManager]: Editors (Macro, Input, Output).
 * - [MacroTesterController]: Macro expansion.
 * - [MacroTesterProblemsPanel]: Auxiliary view.
 */
class MacroTesterDialog(
    internal val project: Project,
    private val macroDefinition: RsMacroDefinitionBase,
    private val initialMacroCase: RsMacroCase?,
    private val initialInput: String? = null,
    internal val remoteMacroTesterController: RemoteMacroTesterController,
    val initialContext: MacroExpansionContext? = null,
) : DialogWrapper(project, false) {

    /**
     * Empty when the macro body is unavailable; the dialog still opens with no cases to choose.
     */
    private val macroCases: List<RsMacroCase> = macroDefinition.getMacroBodyStubbed()?.macroCaseList.orEmpty()

    internal lateinit var editorManager: MacroTesterEditorManager
    internal lateinit var contextComboBox: ComboBox<MacroExpansionContext>
    private lateinit var macroCaseSelector: MacroCaseSelector
    private lateinit var contextSuggestion: ContextSuggestionButton
    private lateinit var statusBarManager: EditorStatusBarManager

    private lateinit var problemsPanel: MacroTesterProblemsPanel
    internal lateinit var caretHighlightingManager: MacroTesterCaretHighlightingManager

    private lateinit var errorHighlightingManager: MacroTesterErrorHighlightingManager
    internal lateinit var controller: MacroTesterController
    internal lateinit var outputEditorLoadingWrapper: OutputEditorLoadingWrapper

    /**
     * replay = 1 keeps the newest request for a collector that starts later, such as the one
     * launched on show, so the initial update from initListeners is not lost; extraBufferCapacity
     * = 1 lets tryEmit succeed without suspending.
     */
    private val inputFlow = MutableSharedFlow<UpdateRequest>(replay = 1, extraBufferCapacity = 1)

    private var state: State? = null

    /**
     * Kind of event that triggered a macro update.
     */
    internal enum class UpdateEventType {
        /** Input text changed */
        INPUT_CHANGED,
        /** Context or case changed, or a full refresh was requested */
        REFRESH
    }

    internal data class UpdateRequest(val text: String, val eventType: UpdateEventType)

    init {
        val macroName = macroDefinition.name
        title = if (macroName.isNullOrEmpty())
            RsBundle.message("macro.tester.dialog.title")
        else
            RsBundle.message("macro.tester.dialog.title.with.name", macroName)
        /**
         * Non-modal so the user can keep working in the IDE while testing.
         */
        isModal = false
        init()
    }

    /**
     * Sets up all UI components.
     */
    override fun createCenterPanel(): JComponent {
        // Order matters: combo boxes and the controller use the editors, listeners use the
        // controller, and the layout uses every component built before it.
        initEditors()
        problemsPanel = MacroTesterProblemsPanel()
        initComboBoxes()
        initController()
        initListeners()
        return buildLayout()
    }

    /** Creates and registers editors + per-editor status bars. */
    private fun initEditors() {
        // Registered with the dialog's disposable so the editors are released when the dialog
        // closes.
        editorManager = MacroTesterEditorManager(project, getMacroCaseText()).also {
            Disposer.register(disposable, it)
            it.createEditors()
        }

        statusBarManager = EditorStatusBarManager()
        statusBarManager.register(
            editorManager.inputEditor,
            MacroTesterStatusRenderer().apply { showFormattingWarning = false }
        )
        statusBarManager.register(editorManager.outputEditor, MacroTesterStatusRenderer())

        errorHighlightingManager = MacroTesterErrorHighlightingManager(project)
    }

    /** Returns the active case pattern (or best guess). */
    private fun getMacroCaseText(): String = when {
        ::controller.isInitialized ->
            controller.activeMacroCase?.macroPattern?.text.orEmpty()

        else ->
            initialMacroCase?.macroPattern?.text
                ?: macroCases.firstOrNull()?.macroPattern?.text.orEmpty()
    }

    /** Builds selectors and context controls. */
    private fun initComboBoxes() {
        contextComboBox = MacroTesterDialogInitComboBoxesClosure(
            MacroExpansionContext.entries.toTypedArray(),
            JBUIScale.scale(CONTEXT_COMBOBOX_WIDTH)
        ).also {
            it.renderer = MacroTesterDialogContextCellRenderer()
            it.selectedItem = initialContext ?: MacroExpansionContext.ITEM
        }
        contextSuggestion = ContextSuggestionButton(contextComboBox, project)
        macroCaseSelector = MacroCaseSelector(macroCases, initialMacroCase)
    }

    /** Wires the core controller and caret mapping. */
    private fun initController() {
        controller = MacroTesterController(
            macroDefinition = macroDefinition,
            macroCases = macroCases,
            editorManager = editorManager,
            statusBarManager = statusBarManager,
            problemsPanel = problemsPanel,
            errorHighlightingManager = errorHighlightingManager,
            contextSuggestion = contextSuggestion,
            remoteMacroTesterController = remoteMacroTesterController,
            scope = project.service<MacroTesterCoroutineScope>().cs
        ).apply {
            // A null selection means no specific case is chosen, which the case selector reports
            // as AUTO.
            selectedMacroCase = initialMacroCase
        }

        caretHighlightingManager = MacroTesterCaretHighlightingManager(
            inputEditor = editorManager.inputEditor,
            outputEditor = editorManager.outputEditor,
            macroCaseEditor = editorManager.macroCaseEditor,
            mappingProvider = controller
        )
        // The two objects refer to each other, so the link is set after both exist.
        controller.caretHighlightingManager = caretHighlightingManager
    }

    /**
     * Triggers macro expansion with current input.
     *
     * @param eventType The type of update event.
     */
    private fun requestUpdate(eventType: UpdateEventType = UpdateEventType.REFRESH) {
        val content = editorManager.inputEditor.document.text
        // Old results and highlights are cleared at once, before the debounced expansion runs, so
        // stale output never shows next to new input.
        controller.clearAll()
        // tryEmit is used because listeners run on the UI thread and must not suspend; its result
        // is ignored.
        inputFlow.tryEmit(UpdateRequest(content, eventType))
    }

    /** Connects editor change + combo/case events to controller. */
    private fun initListeners() {
        // Apply initial input if provided
        if (!initialInput.isNullOrEmpty()) {
            // Set before the document listener is added, so this text does not trigger an
            // INPUT_CHANGED update of its own.
            editorManager.setInputText(initialInput)
        }

        // Perform an initial expansion with the given input (may be empty)
        requestUpdate()

        editorManager.inputEditor.document.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                requestUpdate(UpdateEventType.INPUT_CHANGED)
            }
        }, disposable)

        contextComboBox.addActionListener {
            (contextComboBox.selectedItem as? MacroExpansionContext)?.let {
                RsMacroTesterUsageCollector.logContextChanged(project, it)
            }
            // A manual context choice dismisses any pending context suggestion.
            contextSuggestion.hide()
            requestUpdate()
        }

        macroCaseSelector.addSelectionListener { case ->
            RsMacroTesterUsageCollector.logCaseChanged(
                project,
                if (case == null) RsMacroTesterUsageCollector.MacroCaseOption.AUTO
                else RsMacroTesterUsageCollector.MacroCaseOption.SPECIFIC_CASE
            )
            // The case editor is refreshed before the update so it shows the pattern now in use.
            controller.selectedMacroCase = case
            controller.updateMacroCaseEditor()
            requestUpdate()
        }

        // Caret highlighting
        caretHighlightingManager.installCaretListeners(disposable)
    }

    /** Assembles and returns the full UI. */
    private fun buildLayout(): JComponent {
        val panel = BorderLayoutPanel(0, 5).apply {
            // Declared lateinit because each button's action toggles the other, and one of them
            // has to be created first.
            lateinit var exampleButton: InplaceButton

            lateinit var restoreButton: InplaceButton
            restoreButton = InplaceButton(
                RsBundle.message("macro.tester.dialog.button.restore.tooltip"),
                AllIcons.Actions.Undo
            ) {
                RsMacroTesterUsageCollector.logRestoreButtonClicked(project)
                // Restore does nothing if no state was saved before.
                val state = state ?: return@InplaceButton

                applyState(
                    macroDefinition = state.macroDefinition,
                    cases = state.macroCases,
                    selectedCase = state.macroCase,
                    input = state.input,
                    context = state.context
                )

                // The saved state is dropped, so a later example click saves a fresh snapshot.
                this@MacroTesterDialog.state = null
                restoreButton.isVisible = false
                exampleButton.isVisible = true
            }.apply {
                isVisible = false
            }

            exampleButton = InplaceButton(
                RsBundle.message("macro.tester.dialog.button.example.tooltip"),
                AllIcons.Actions.Lightning
            ) {
                RsMacroTesterUsageCollector.logExampleButtonClicked(project)
                // The user's input, context, case and definition are captured before the example
                // replaces them, so Restore can bring them back.
                state = State(
                    editorManager.inputEditor.document.text,
                    contextComboBox.selectedItem as MacroExpansionContext,
                    controller.selectedMacroCase,
                    macroDefinition,
                    macroCases
                )

                // If the example macro cannot be created, the state is still saved but the buttons
                // do not switch.
                val vecMacro = createFakeVecMacro(project) ?: return@InplaceButton

                applyState(
                    macroDefinition = vecMacro,
                    cases = vecMacro.getMacroBodyStubbed()?.macroCaseList.orEmpty(),
                    selectedCase = null,
                    input = "1, 2, 3",
                    context = MacroExpansionContext.EXPR
                )

                exampleButton.isVisible = false
                restoreButton.isVisible = true
            }

            val toolbar = JPanel(BorderLayout()).apply {
                add(
                    JPanel(FlowLayout(FlowLayout.LEFT, JBUI.scale(4), 0)).apply {
                        add(JBLabel(RsBundle.message("macro.tester.dialog.label.case")))
                        add(macroCaseSelector.comboBox)
                        add(JBLabel(RsBundle.message("macro.tester.dialog.label.expansion.context")))
                        add(contextComboBox)
                        add(contextSuggestion.component)
                    },
                    BorderLayout.WEST
                )
                add(
                    JPanel(FlowLayout(FlowLayout.RIGHT, JBUI.scale(4), 0)).apply {
                        add(exampleButton)
                        add(restoreButton)
                    },
                    BorderLayout.EAST
                )
            }

            val macroCasePanel = MacroTesterDialogMacroCasePanel().apply {
                addToTop(toolbar)
                addToCenter(
                    createLabeledEditorPanel(
                        RsBundle.message("macro.tester.dialog.label.case"),
                        editorManager.macroCaseEditor.component,
                        readOnly = true
                    )
                )
                // Sizes are scaled so the case panel keeps the same physical height on HiDPI
                // screens.
                preferredSize = JBUI.size(0, JBUI.scale(120))
                minimumSize = JBUI.size(0, JBUI.scale(80))
            }

            val mainPanel = JBSplitter(true, 0.7f).apply {
                firstComponent = JBSplitter(false, 0.5f).apply {
                    firstComponent = createLabeledEditorPanel(
                        RsBundle.message("macro.tester.dialog.label.input"),
                        editorManager.inputEditor.component,
                        readOnly = false
                    )

                    outputEditorLoadingWrapper = OutputEditorLoadingWrapper(editorManager.outputEditor.component)
                    secondComponent = createLabeledEditorPanel(
                        RsBundle.message("macro.tester.dialog.label.output"),
                        outputEditorLoadingWrapper,
                        readOnly = true
                    )
                }
                secondComponent = problemsPanel.component
            }

            val mainSplitter = JBSplitter(true, 0.2f).apply {
                firstComponent = macroCasePanel
                secondComponent = mainPanel
                setShowDividerControls(true)
                // Splitter dividers cannot shrink the case panel below its 80-unit minimum height.
                setHonorComponentsMinimumSize(true)
            }

            addToCenter(mainSplitter)
            isOpaque = false
            preferredSize = JBUI.size(1200, 900)

            // Collection runs only while the panel is shown; debounce waits 0.3 s of quiet before
            // passing the last request on, and collectLatest cancels an expansion still running
            // when a newer request arrives, so rapid typing yields one expansion for the final
            // text.
            launchOnShow("MacroTesterDebounce") {
                inputFlow
                    .debounce(0.3.toDuration(DurationUnit.SECONDS))
                    .collectLatest(MacroTesterDialogUpdateProcessor(this@MacroTesterDialog))
            }
        }

        return panel
    }

    override fun getPreferredFocusedComponent(): JComponent =
        editorManager.inputEditor.contentComponent

    /**
     * A snapshot of the dialog taken before loading the example, so it can be restored later.
     */
    private data class State(
        val input: String,
        val context: MacroExpansionContext,
        val macroCase: RsMacroCase?,
        val macroDefinition: RsMacroDefinitionBase,
        val macroCases: List<RsMacroCase>
    )

    /**
     * Replaces the definition, cases, input and context as one step, then starts a single fresh
     * expansion.
     */
    private fun applyState(
        macroDefinition: RsMacroDefinitionBase,
        cases: List<RsMacroCase>,
        selectedCase: RsMacroCase?,
        input: String,
        context: MacroExpansionContext
    ) {
        // 1) Switch definition, update case UI
        controller.switchMacroDefinition(macroDefinition, cases)
        macroCaseSelector.updateCases(cases, selectedCase)

        // 2) Apply input/context/case editor text
        editorManager.setInputText(input)
        /**
         * Setting the selection may fire the combo box action listener, which logs a context
         * change and asks for its own update as well.
         */
        contextComboBox.selectedItem = context
        controller.updateMacroCaseEditor()

        editorManager.inputEditor.contentComponent.requestFocusInWindow()
        /**
         * The caret goes to the start so the new input is seen from its beginning.
         */
        editorManager.inputEditor.caretModel.moveToOffset(0)

        // 3) Kick off a fresh update
        requestUpdate()
    }

    override fun dispose() {
        // Clear the controller's state
        if (::controller.isInitialized) {
            controller.clearAll()
        }
        // Run the final cleanup in a durable coroutine
        project.service<MacroTesterCoroutineScope>().cs.launch {
            durable(body = MacroTesterDialogControllerDisposer(this@MacroTesterDialog))
        }
        // The superclass is disposed last, after cleanup has been started from this dialog.
        super.dispose()
    }
}

internal const val CONTEXT_POPUP_WIDTH = 550
private const val CONTEXT_COMBOBOX_WIDTH = 150

/**
 * Parses a standalone copy of the vec! macro_rules definition; the result has no real file behind
 * it. Returns null only if the text yields no RsMacro child.
 */
internal fun createFakeVecMacro(project: Project): RsMacro? =
    PsiTreeUtil.getChildOfType(RsCommonPsiFactory(project, false).createFile("""
        macro_rules! vec {
            () => (
                Vec::new()
            );
            (${'$'}elem:expr; ${'$'}n:expr) => (
                Vec::from_elem(${'$'}elem, ${'$'}n)
            );
            ($(${'$'}x:expr),+ $(,)?) => (
                <[_]>::into_vec(
                    Box::new([$(${'$'}x),+])
                )
            );
        }
    """.trimIndent()), RsMacro::class.java)

/**
 * The label text always goes through the read-only bundle message, whatever readOnly is; readOnly
 * only changes the label colour.
 */
internal fun createLabeledEditorPanel(label: String, editorComponent: JComponent, readOnly: Boolean): JComponent {
    val panel = BorderLayoutPanel()
    val editorLabel = JBLabel(RsBundle.message("macro.tester.dialog.label.read.only", label)).apply {
        border = JBUI.Borders.empty(2, 4)
        if (readOnly) foreground = JBUI.CurrentTheme.Label.disabledForeground()
    }
    panel.addToTop(editorLabel)
    panel.addToCenter(editorComponent)
    return panel
}

/**
 * The when is exhaustive over MacroExpansionContext, so adding a context fails compilation here
 * until it has a display name.
 */
@Nls
fun MacroExpansionContext.displayName(): String =
    when (this) {
        EXPR -> RsBundle.message("macro.tester.context.expr")
        PAT -> RsBundle.message("macro.tester.context.pat")
        TYPE -> RsBundle.message("macro.tester.context.type")
        STMT -> RsBundle.message("macro.tester.context.stmt")
        META_ITEM_VALUE -> RsBundle.message("macro.tester.context.meta.item.value")
        ITEM -> RsBundle.message("macro.tester.context.item")
    }

/**
 * Kept in step with displayName: each context needs a matching description key.
 */
@Nls
fun MacroExpansionContext.descriptionText(): String =
    when (this) {
        EXPR -> RsBundle.message("macro.tester.context.expr.description")
        PAT -> RsBundle.message("macro.tester.context.pat.description")
        TYPE -> RsBundle.message("macro.tester.context.type.description")
        STMT -> RsBundle.message("macro.tester.context.stmt.description")
        META_ITEM_VALUE -> RsBundle.message("macro.tester.context.meta.item.value.description")
        ITEM -> RsBundle.message("macro.tester.context.item.description")
    }
