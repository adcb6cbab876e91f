package org.ixbetec.lang.core.macros

import kotlinx.serialization.Serializable

/** [length] characters of the macro call body at [srcOffset] became those of the expansion at [dstOffset]. */
@Serializable
data class MappedTextRange(val srcOffset: Int, val dstOffset: Int, val length: Int)

val MappedTextRange.srcEndOffset: Int get() = srcOffset + length

val MappedTextRange.dstEndOffset: Int get() = dstOffset + length

/** Which parts of a macro expansion were copied from which parts of the macro call body. */
@Serializable
class RangeMap(val ranges: List<MappedTextRange>) {
    /** The call-body offset an expansion offset was copied from, or null when it was produced by the macro itself. */
    fun mapOffsetFromExpansionToCallBody(offset: Int): Int? =
        ranges.firstOrNull { offset >= it.dstOffset && offset < it.dstEndOffset }
            ?.let { it.srcOffset + (offset - it.dstOffset) }

    /** Every range whose call-body part holds the offset: one call-body token may be copied several times. */
    fun mapOffsetFromCallBodyToExpansionMappedTextRanges(offset: Int): List<MappedTextRange> =
        ranges.filter { offset >= it.srcOffset && offset < it.srcEndOffset }

    override fun equals(other: Any?): Boolean = other is RangeMap && other.ranges == ranges

    override fun hashCode(): Int = ranges.hashCode()

    override fun toString(): String = "RangeMap$ranges"
}
