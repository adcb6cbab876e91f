package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import org.ixbetec.RsBundle
import org.ixbetec.lang.core.macros.MacroExpansionContext
import javax.swing.JButton
import javax.swing.JComponent

/**
 * Offers the expansion context the backend suggests; clicking it selects that context in the combo box, which
 * triggers a new expansion.
 */
class ContextSuggestionButton(
    private val contextComboBox: ComboBox<MacroExpansionContext>,
    private val project: Project,
) {
    private var suggestion: MacroExpansionContext? = null

    private val button = JButton().apply {
        isVisible = false
        addActionListener {
            val context = suggestion ?: return@addActionListener
            hide()
            contextComboBox.selectedItem = context
        }
    }

    val component: JComponent get() = button

    /** The context on offer, or null while hidden. */
    val suggestedContext: MacroExpansionContext? get() = suggestion

    fun showSuggestion(context: MacroExpansionContext) {
        suggestion = context
        button.text = RsBundle.message("macro.tester.context.suggestion", context.displayName())
        button.toolTipText = context.descriptionText()
        button.isVisible = true
    }

    fun hide() {
        suggestion = null
        button.isVisible = false
    }
}
