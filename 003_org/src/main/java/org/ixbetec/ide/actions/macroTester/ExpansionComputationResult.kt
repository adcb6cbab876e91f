/*
 * Represents the outcome of a macro expansion computation as one of two serializable variants:
 * Success carries formatted text, translated errors, range and offset mappings and a suggested
 * context, while Error carries an optional expansion error. Both variants expose the auto-matched
 * case id and macro case text.
 */
package org.ixbetec.ide.actions.macroTester

import kotlinx.serialization.Serializable
import org.ixbetec.lang.core.macros.MacroExpansionContext
import org.ixbetec.lang.core.macros.RangeMap

@Serializable
sealed class ExpansionComputationResult {

    /**
     * Both variants override these as nullable constructor properties, so they are serialized with
     * the variant's other fields.
     */
    abstract val autoMatchedCaseId: Int?
    abstract val macroCaseText: String?

    @Serializable
    data class Success(
        val formattedText: String,
        val translatedErrors: List<MacroExpansionError>,
        val rangeMap: RangeMap,
        val composedMapping: OffsetMapping?,
        /**
         * mapping of input offsets to macro-case offsets
         */
        val inputToMacroCaseMappings: List<InputToMacroCaseOffset>,
        val suggestedContext: MacroExpansionContext?,
        override val autoMatchedCaseId: Int?,
        override val macroCaseText: String?
    ) : ExpansionComputationResult()

    /**
     * expansionError is nullable, so an Error result may carry no error detail.
     */
    @Serializable
    data class Error(
        val expansionError: MacroExpansionError?,
        override val autoMatchedCaseId: Int?,
        override val macroCaseText: String?
    ) : ExpansionComputationResult()
}
