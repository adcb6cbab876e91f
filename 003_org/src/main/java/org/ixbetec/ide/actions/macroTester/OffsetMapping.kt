/*
 * Sealed, serializable contract that translates offsets between an original text and its
 * transformed form in both directions, and translates ranges forward.
 */
package org.ixbetec.ide.actions.macroTester

import com.intellij.openapi.util.TextRange
import kotlinx.serialization.Serializable

@Serializable
sealed interface OffsetMapping {
    fun translateOffset(originalOffset: Int, skipSkippable: Boolean = false): Int
    fun reverseTranslateOffset(translatedOffset: Int, skipSkippable: Boolean = false): Int
    fun translateRange(range: TextRange): TextRange
}
