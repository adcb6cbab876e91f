package org.ixbetec.ide.actions.macroTester

import org.ixbetec.lang.core.macros.RangeMap
import org.ixbetec.lang.core.psi.RsMacroCase

/**
 * Interface that provides access to macro expansion mappings.
 */
interface MacroMappingProvider {
    /**
     * Each getter returns null when that mapping is not available.
     */
    fun getInputToOutputRangeMap(): RangeMap?
    fun getOffsetMapping(): OffsetMapping?
    fun getInputToMacroCaseMappings(): List<InputToMacroCaseOffset>?
    fun getActiveMacroCase(): RsMacroCase?
}
