/*
 * Serializable record pairing an input offset with a macro-case offset over one shared length.
 */
package org.ixbetec.ide.actions.macroTester

import kotlinx.serialization.Serializable

@Serializable
data class InputToMacroCaseOffset(val inputOffset: Int, val macroCaseOffset: Int, val length: Int)
