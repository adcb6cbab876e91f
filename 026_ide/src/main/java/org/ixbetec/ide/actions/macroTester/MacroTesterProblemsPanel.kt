package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.editor.Editor
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.components.BorderLayoutPanel
import org.ixbetec.RsBundle
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JScrollPane

/** Lists the errors of the last expansion; double-clicking one moves the caret of its editor there. */
class MacroTesterProblemsPanel {
    class Problem(val editor: Editor, val error: MacroExpansionError, val line: Int, val column: Int) {
        override fun toString(): String = "${error.message} ($line:$column)"
    }

    private val model = DefaultListModel<Problem>()
    private val list = JList(model)
    private val title = JBLabel(RsBundle.message("macro.tester.problems.title", 0))

    val component: JComponent = BorderLayoutPanel().apply {
        addToTop(title)
        addToCenter(JScrollPane(list))
    }

    /** The problems shown now. */
    val problems: List<Problem> get() = (0 until model.size()).map { model[it] }

    init {
        list.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                if (e.clickCount != 2) return
                val problem = list.selectedValue ?: return
                problem.editor.caretModel.moveToOffset(problem.error.range.startOffset.coerceAtMost(problem.editor.document.textLength))
            }
        })
    }

    fun update(editor: Editor, errors: List<MacroExpansionError>) {
        model.clear()
        val text = editor.document.text
        for (error in errors) {
            val offset = error.range.startOffset.coerceIn(0, text.length)
            val line = text.substring(0, offset).count { it == '\n' }
            val column = offset - (text.lastIndexOf('\n', offset - 1) + 1)
            model.addElement(Problem(editor, error, line + 1, column + 1))
        }
        title.text = RsBundle.message("macro.tester.problems.title", errors.size)
    }

    fun clear() {
        model.clear()
        title.text = RsBundle.message("macro.tester.problems.title", 0)
    }
}
