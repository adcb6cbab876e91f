package org.ixbetec.debugger.lang

import com.intellij.host.HostApplication
import com.intellij.host.HostEditor
import com.intellij.host.HostEditorArea
import com.intellij.host.HostFloatingToolbar
import com.intellij.host.HostProject
import com.intellij.host.HostVirtualFile
import com.intellij.idea.Main
import com.intellij.openapi.actionSystem.impl.ActionButtonWithText
import com.intellij.platform.project.projectId
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import org.ixbetec.debugger.RsDebuggerBackendStandIn
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class RsDebuggerFloatingToolbarTest {
    @TempDir
    lateinit var dir: Path

    private lateinit var project: HostProject

    private fun open(name: String, text: String): HostEditor {
        Files.createDirectories(dir.resolve(name).parent)
        Files.writeString(dir.resolve(name), text)
        if (!::project.isInitialized) project = Main.start(dir)
        return HostEditorArea.openFile(project, HostVirtualFile.of(dir.resolve(name))) as HostEditor
    }

    private fun HostEditor.toolbar(): HostFloatingToolbar = toolbarRow.components.filterIsInstance<HostFloatingToolbar>().single()

    private fun HostEditor.type(text: String) = HostApplication.getInstance().invokeAndWait {
        HostApplication.getInstance().runWriteAction { document.insertString(document.textLength, text) }
    }

    private fun evaluation(active: Boolean) = RsDebuggerBackendStandIn.setEvaluationActive(project.projectId(), active)

    private fun shown(toolbar: HostFloatingToolbar, expected: Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (toolbar.isVisible != expected && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(expected, toolbar.isVisible)
    }

    /** Waits longer than the toolbar's animation, then checks it stayed hidden. */
    private fun staysHidden(toolbar: HostFloatingToolbar) {
        Thread.sleep(1200)
        assertFalse(toolbar.isVisible)
    }

    @Test
    fun `toolbar appears after an edit during an evaluation session and a click dismisses it`() {
        val editor = open("src/main.rs", "fn main() {}\n")
        val toolbar = editor.toolbar()
        evaluation(true)
        Thread.sleep(200)
        editor.type("// changed\n")
        shown(toolbar, true)
        assertEquals("Code changed", toolbar.texts())

        // The warning's own component holds the button.
        val click = toolbar.components.flatMap { (it as java.awt.Container).components.toList() }
            .filterIsInstance<ActionButtonWithText>().single()
        SwingUtilities.invokeAndWait { click.doClick() }
        shown(toolbar, false)
        evaluation(false)
    }

    @Test
    fun `only Rust edits inside a session show it, and a dismissal lasts until the session ends`() {
        val editor = open("src/lib.rs", "pub fn f() {}\n")
        val toml = open("Cargo.toml", "[package]\n")
        val toolbar = editor.toolbar()

        editor.type("// before any session\n")
        staysHidden(toolbar)

        evaluation(true)
        Thread.sleep(200)
        toml.type("# not Rust\n")
        staysHidden(toolbar)

        editor.type("// changed\n")
        shown(toolbar, true)
        RsDebuggerFloatingToolbarService.getInstance(project).dismiss()
        shown(toolbar, false)
        editor.type("// changed again\n")
        staysHidden(toolbar)

        evaluation(false)
        Thread.sleep(200)
        evaluation(true)
        Thread.sleep(200)
        editor.type("// new session\n")
        shown(toolbar, true)
        evaluation(false)
        shown(toolbar, false)
    }
}
