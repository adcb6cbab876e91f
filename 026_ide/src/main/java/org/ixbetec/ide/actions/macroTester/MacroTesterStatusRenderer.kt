package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.editor.markup.ErrorStripeRenderer
import org.ixbetec.RsBundle

/**
 * The status shown at the top of a macro tester editor: the number of errors, or none while no result is shown.
 * The output editor also tells that its text was reformatted.
 */
class MacroTesterStatusRenderer : ErrorStripeRenderer {
    var showFormattingWarning: Boolean = true

    /** Errors of the last result, or null when the editor shows no result. */
    var errorCount: Int? = null

    override fun getStatusText(): String? {
        val count = errorCount ?: return null
        val errors = if (count == 0) RsBundle.message("macro.tester.status.no.errors")
        else RsBundle.message("macro.tester.status.errors", count)
        return if (showFormattingWarning) errors + " · " + RsBundle.message("macro.tester.status.formatted") else errors
    }
}
