/*
 * Chains offset mappings by wrapping both in a CompositeOffsetMapping.
 */
package org.ixbetec.ide.actions.macroTester

fun OffsetMapping.compose(other: OffsetMapping): OffsetMapping {
    return CompositeOffsetMapping(this, other)
}

fun OffsetMapping.composeIfPresent(other: OffsetMapping?): OffsetMapping {
    // A null other yields the receiver itself, not a wrapping composite.
    return other?.let(this::compose) ?: this
}
