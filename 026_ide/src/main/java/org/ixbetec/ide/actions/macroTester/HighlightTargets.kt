package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.util.TextRange

/** The ranges to highlight in each of the three macro tester editors. */
data class HighlightTargets(
    val inputRanges: List<TextRange> = emptyList(),
    val outputRanges: List<TextRange> = emptyList(),
    val macroCaseRanges: List<TextRange> = emptyList(),
)
