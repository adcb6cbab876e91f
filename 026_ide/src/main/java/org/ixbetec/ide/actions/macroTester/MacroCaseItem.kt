/*
 * Defines the entries of a macro case dropdown: one automatic entry plus one entry per macro case,
 * each with localized display text that toString returns.
 */
package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.application.runReadActionBlocking
import com.intellij.openapi.util.text.StringUtil
import org.jetbrains.annotations.Nls
import org.ixbetec.RsBundle
import org.ixbetec.lang.core.psi.RsMacroCase

/**
 * Represents items in the macro case selector dropdown.
 */
sealed class MacroCaseItem {
    /**
     * The display text to show in the selector.
     */
    @get:Nls
    abstract val displayText: String

    /**
     * Automatic selection
     */
    object Auto : MacroCaseItem() {
        override val displayText: String = RsBundle.message("macro.tester.case.auto")
        override fun toString(): String = displayText
    }

    /**
     * A specific macro case
     */
    data class Case(
        val macroCase: RsMacroCase,
        val index: Int
    ) : MacroCaseItem() {
        /**
         * Computed once, when the item is built, inside a blocking read action because it reads
         * the pattern's PSI text.
         */
        override val displayText: String = runReadActionBlocking {
            val text = macroCase.macroPattern.text
            // Splitting on whitespace and dropping empty pieces folds each run of spaces, tabs or
            // newlines into one space.
            val normalizedText = text.split(' ', '\n', '\t', '\r').filter { it.isNotEmpty() }.joinToString(" ")
            // Cuts the text to at most 60 characters, ending in an ellipsis symbol.
            val patternText = StringUtil.shortenTextWithEllipsis(normalizedText, 60, 0, true)
            // The index is zero-based, so index 0 is shown as case 1.
            RsBundle.message("macro.tester.case.indexed", index + 1, patternText)
        }
        override fun toString(): String = displayText
    }
}
