package org.ixbetec.ide.actions.macroTester

import org.ixbetec.lang.core.macros.RangeMap
import org.ixbetec.lang.core.psi.RsMacroCase

/**
 * Interface that provides access to macro expansion mappings.
 */
interface MacroMappingProvider {
    /**
     * Each property is null when that mapping is not available.
     */
    val inputToOutputRangeMap: RangeMap?
    val offsetMapping: OffsetMapping?
    val inputToMacroCaseMappings: List<InputToMacroCaseOffset>?
    val activeMacroCase: RsMacroCase?
}
