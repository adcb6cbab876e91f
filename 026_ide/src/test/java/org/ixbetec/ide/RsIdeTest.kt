package org.ixbetec.ide

import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx
import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.codeInsight.hints.settings.inlaySettingsModels
import com.intellij.host.HostEditorArea
import com.intellij.host.HostInlayModel
import com.intellij.host.HostProject
import com.intellij.host.HostVirtualFile
import com.intellij.idea.Main
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.wm.impl.status.widget.StatusBarWidgetsManager
import com.intellij.platform.project.projectId
import com.intellij.platform.rpc.topics.ProjectRemoteTopicListener
import com.intellij.ui.awt.RelativePoint
import kotlinx.coroutines.runBlocking
import org.ixbetec.cargo.project.settings.RsExternalLinterBackendStandIn
import org.ixbetec.cargo.project.settings.RsExternalLinterWidgetRemoteApi
import org.ixbetec.cargo.toolchain.ExternalLinter
import org.ixbetec.ide.actions.macroTester.MacroTesterBackendStandIn
import org.ixbetec.ide.actions.macroTester.MacroTesterControllerId
import org.ixbetec.ide.actions.macroTester.MacroTesterControllerRemoteApi
import org.ixbetec.ide.actions.macroTester.MacroTesterDialog
import org.ixbetec.ide.actions.macroTester.MacroTesterDialogUpdateProcessor
import org.ixbetec.ide.actions.macroTester.MacroTesterDialogTriggerListener
import org.ixbetec.ide.actions.macroTester.RemoteMacroTesterController
import org.ixbetec.ide.highlight.multispot.MultispotProblemsEscapeListener
import org.ixbetec.ide.highlight.multispot.RsInlineDescriptionAttributes
import org.ixbetec.ide.highlight.multispot.RsInlineDescriptionRenderer
import org.ixbetec.ide.highlight.multispot.RsInlineErrorsProviderSettingsModelBase
import org.ixbetec.ide.highlight.multispot.RsMultispotBackendStandIn
import org.ixbetec.ide.highlight.multispot.RsMultispotFrontendService
import org.ixbetec.ide.highlight.multispot.RsMultispotUtil
import org.ixbetec.ide.settings.RsCodeInsightSettings
import org.ixbetec.ide.status.RsExternalLinterWidget
import org.ixbetec.lang.RsLanguage
import org.ixbetec.lang.core.psi.RsCommonPsiFactory
import org.ixbetec.lang.core.psi.RsMacro
import org.ixbetec.lang.utils.SecondarySpot
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JComponent
import javax.swing.SwingUtilities

class RsIdeTest {
    companion object {
        /** The application's settings are kept in a folder of the tests' own, so none from earlier runs are read. */
        @JvmStatic
        @BeforeAll
        fun configFolder(@TempDir config: Path) {
            System.setProperty("idea.config.path", config.toString())
        }
    }

    @TempDir
    lateinit var dir: Path

    private val source = """
        macro_rules! square_all {
            (${'$'}(${'$'}x:expr),*) => {
                [${'$'}(${'$'}x * ${'$'}x),*]
            };
        }

        fn handle(car: Car) -> Car {
            let another_car = car;
            car
        }
    """.trimIndent() + "\n"

    private fun start(vararg files: Pair<String, String>): HostProject {
        for ((name, text) in files) {
            Files.createDirectories(dir.resolve(name).parent)
            Files.writeString(dir.resolve(name), text)
        }
        return Main.start(dir)
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    private fun dialog(project: HostProject, definition: String, input: String): MacroTesterDialog {
        val id = MacroTesterControllerId(System.identityHashCode(this))
        runBlocking { MacroTesterBackendStandIn.updateMacroDefinition(id, definition) }
        val macro = RsCommonPsiFactory(project, false).createFile(definition).children.filterIsInstance<RsMacro>().single()
        lateinit var dialog: MacroTesterDialog
        SwingUtilities.invokeAndWait {
            dialog = MacroTesterDialog(project, macro, null, input, RemoteMacroTesterController(MacroTesterControllerRemoteApi.getInstance(), id), null)
        }
        return dialog
    }

    /** One debounced update of the dialog: what its input flow does after a pause in typing. */
    private fun update(dialog: MacroTesterDialog) = runBlocking {
        MacroTesterDialogUpdateProcessor(dialog).invoke(
            MacroTesterDialog.UpdateRequest(dialog.editorManager.inputEditor.document.text, MacroTesterDialog.UpdateEventType.REFRESH)
        )
    }

    @Test
    fun `the macro tester expands its input and links input and output`() {
        val project = start("src/main.rs" to source)
        assertTrue(ExtensionPointName.create<ProjectRemoteTopicListener<*>>("com.intellij.platform.rpc.projectRemoteTopicListener")
                       .extensionList.any { it is MacroTesterDialogTriggerListener })
        val dialog = dialog(project, source.substringBefore("\n\nfn"), "1, 2 + 3")
        update(dialog)
        val output = dialog.editorManager.outputEditor
        assertEquals("[1 * 1, 2 + 3 * 2 + 3]", output.document.text)
        assertEquals("(\$(\$x:expr),*)", dialog.editorManager.macroCaseEditor.document.text)

        // The caret on "2 + 3" in the input marks both copies in the output and the binding in the case.
        SwingUtilities.invokeAndWait { dialog.editorManager.inputEditor.caretModel.moveToOffset(4) }
        val marked = output.markupModel.allHighlighters.map { output.document.text.substring(it.startOffset, it.endOffset) }
        assertEquals(listOf("2 + 3", "2 + 3"), marked)
        val case = dialog.editorManager.macroCaseEditor
        assertEquals(listOf("\$x:expr"), case.markupModel.allHighlighters.map { case.document.text.substring(it.startOffset, it.endOffset) })
    }

    @Test
    fun `an input no case matches shows the error instead of the output`() {
        val project = start("src/main.rs" to source)
        val dialog = dialog(project, source.substringBefore("\n\nfn"), "1, ;")
        update(dialog)
        assertEquals("", dialog.editorManager.outputEditor.document.text)
        val input = dialog.editorManager.inputEditor
        assertEquals(listOf(TextRange(3, 4)), input.markupModel.allHighlighters.map { it.textRange })
    }

    private fun highlightAt(project: HostProject, editor: Editor, offset: Int): HighlightInfo {
        var found: HighlightInfo? = null
        DaemonCodeAnalyzerEx.processHighlights(editor.document, project, null, offset, offset) { found = it; false }
        return found!!
    }

    private fun descriptions(editor: Editor) =
        (editor.inlayModel as HostInlayModel).allInlays.map { it.renderer }.filterIsInstance<RsInlineDescriptionRenderer>()
            .map { it.attributes to it.description }

    private fun focused(editor: Editor) = editor.putUserData(RsInlineDescriptionRenderer.popupKey, object : JBPopup {
        override fun show(point: RelativePoint) {}
        override fun getContent(): JComponent? = null
        override fun isDisposed() = false
        override fun cancel() {}
        override fun dispose() {}
    })

    @Test
    fun `problems the backend reports reach the editor and show inline when the caret is on them`() {
        val project = start("src/main.rs" to source)
        val editor = HostEditorArea.openFile(project, HostVirtualFile.of(dir.resolve("src/main.rs")))
        val text = editor.document.text
        val error = text.lastIndexOf("car\n")
        val moved = text.indexOf("car;")
        RsMultispotBackendStandIn.report(project, editor.document, TextRange(error, error + 3), HighlightInfoType.ERROR, "use of moved value",
            listOf(SecondarySpot.Pointer.Model("value moved here", "moved", TextRange(moved, moved + 3))))

        // Sync: the frontend holds the backend's problem group for the daemon's highlight.
        val highlight = highlightAt(project, editor, error)
        waitFor("the problem group") {
            runBlocking { readAction { RsMultispotFrontendService.getInstance(project).getProblemGroup(editor, highlight) } }?.inlineDescription == "use of moved value"
        }

        // Display: an open description popup counts as the editor's focus here, where no window can have it.
        focused(editor)
        SwingUtilities.invokeAndWait { editor.caretModel.moveToOffset(error + 1) }
        waitFor("the inline descriptions") { descriptions(editor).size == 2 }
        assertEquals(
            setOf(RsInlineDescriptionAttributes.Error to "use of moved value", RsInlineDescriptionAttributes.SecondarySpot to "value moved here"),
            descriptions(editor).toSet()
        )

        // Escape hides them; the next Escape goes to the handler it wraps.
        var passedOn = 0
        val escape = MultispotProblemsEscapeListener(object : EditorActionHandler() {
            override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext?) {
                passedOn++
            }
        })
        SwingUtilities.invokeAndWait { escape.execute(editor, null, null) }
        assertEquals(emptyList<Any>(), descriptions(editor))
        assertEquals(true, with(RsMultispotUtil) { editor.multispotHighlighting }?.hidden)
        SwingUtilities.invokeAndWait { escape.execute(editor, null, null) }
        assertEquals(1, passedOn)
    }

    @Test
    fun `secondary spots that overlap the problem are left out`() {
        val project = start("src/main.rs" to source)
        val editor = HostEditorArea.openFile(project, HostVirtualFile.of(dir.resolve("src/main.rs")))
        val error = editor.document.text.lastIndexOf("car\n")
        RsMultispotBackendStandIn.report(project, editor.document, TextRange(error, error + 3), HighlightInfoType.WARNING, "unused",
            listOf(SecondarySpot.Pointer.Model("here", "here", TextRange(error + 1, error + 5))))
        focused(editor)
        val highlight = highlightAt(project, editor, error)
        waitFor("the problem group") {
            runBlocking { readAction { RsMultispotFrontendService.getInstance(project).getProblemGroup(editor, highlight) } } != null
        }
        SwingUtilities.invokeAndWait { editor.caretModel.moveToOffset(error + 1) }
        waitFor("the inline description") { descriptions(editor).isNotEmpty() }
        Thread.sleep(200)
        assertEquals(listOf(RsInlineDescriptionAttributes.Warning to "unused"), descriptions(editor))
    }

    @Test
    fun `the inlay settings pages preview their style and store it`() {
        val project = start("src/main.rs" to source)
        val models = inlaySettingsModels(project, RsLanguage).map { it as RsInlineErrorsProviderSettingsModelBase }
        assertEquals(
            listOf("org.ixbetec.ide.highlight.multispot.RsInlineWarningsProviderSettingsModel", "org.ixbetec.ide.highlight.multispot.RsSecondarySpotProviderSettingsModel"),
            models.map { it.id }
        )
        val settings = RsCodeInsightSettings.getInstance()
        val warnings = models[0]
        warnings.component
        val preview = warnings.previewEditor!!
        assertEquals(listOf(RsInlineDescriptionAttributes.Warning to "Condition is always 'true'"), descriptions(preview))
        assertEquals("true", preview.markupModel.allHighlighters.single().let { preview.document.text.substring(it.startOffset, it.endOffset) })

        warnings.uiData.styleComboBox.item = RsCodeInsightSettings.InlineHintsStyle.Gray
        assertEquals(listOf(RsInlineDescriptionAttributes.Default to "Condition is always 'true'"), descriptions(preview))
        assertTrue(warnings.isModified())
        try {
            warnings.apply()
            assertEquals(RsCodeInsightSettings.InlineHintsStyle.Gray, settings.inlineWarningDescriptionsStyle)
        } finally {
            settings.inlineWarningDescriptionsStyle = RsCodeInsightSettings.InlineHintsStyle.Colored
        }

        // The explanations page marks the moved value and the use after it.
        val explanations = models[1]
        explanations.component
        val marked = explanations.previewEditor!!.let { e -> e.markupModel.allHighlighters.map { e.document.text.substring(it.startOffset, it.endOffset) } }
        assertEquals(listOf("car", "car"), marked)
    }

    @Test
    fun `the linter widget shows in Cargo projects and follows the backend's settings`() {
        val project = start("Cargo.toml" to "[package]\nname = \"demo\"\n", "src/main.rs" to "fn main() {}\n")
        val widgets = StatusBarWidgetsManager.getInstance(project)
        waitFor("the widget") { (widgets.widgets[RsExternalLinterWidget.ID] as? RsExternalLinterWidget) != null }
        val label = { ((widgets.widgets[RsExternalLinterWidget.ID] as RsExternalLinterWidget).component.getComponent(0) as javax.swing.JLabel).text }
        waitFor("cargo check") { label() == "cargo check" }
        RsExternalLinterBackendStandIn.settings(project.projectId()).value = RsExternalLinterWidgetRemoteApi.SettingsState(ExternalLinter.CLIPPY, true)
        waitFor("Clippy") { label() == "Clippy" }
        RsExternalLinterBackendStandIn.inProgress(project.projectId()).value = true
        waitFor("Clippy running") { label() == "Clippy (running)" }
    }

    @Test
    fun `the status bar shows the linter widget from the start and a click on it opens the linter settings`() {
        val project = start("Cargo.toml" to "[package]\nname = \"demo\"\n")
        val listed = ByteArrayOutputStream().also { Main.execute(project, "statusbar", PrintStream(it, true)) }.toString()
        assertTrue(listed.contains("RsExternalLinterWidget: text \"cargo check\""), listed)
        // The backend stand-in prints the settings it opens.
        val printed = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(printed, true))
        try {
            Main.execute(project, "statusbar RsExternalLinterWidget", PrintStream(ByteArrayOutputStream(), true))
            waitFor("the linter settings") { printed.toString().contains("external linter settings: ") }
        } finally {
            System.setOut(stdout)
        }
    }
}
