/*
 * Serializable error tied to a text range, with TextRange written through TextRangeSerializer and
 * the message marked @Nls as user-facing text.
 */
package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.util.TextRange
import kotlinx.serialization.Serializable
import org.jetbrains.annotations.Nls
import org.ixbetec.stdext.TextRangeSerializer

@Serializable
data class MacroExpansionError(
    @Serializable(with = TextRangeSerializer::class)
    val range: TextRange,
    @Nls val message: String
)
