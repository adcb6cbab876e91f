/*
 * Turns watched values into display text, either as the given decimal text, in hexadecimal or in
 * binary, padding the digit count from the value's byte size.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import java.math.BigInteger
import java.util.Locale

/**
 * Display formats for values in the 'live watches' panel.
 */
enum class LiveWatchesFormat {
    DEFAULT {
        override val titleKey get() = "livewatches.format.default"
        override fun format(number: NumberStringValue, bytes: Int) = number.text
        override fun formatNumber(number: Number, size: Int) = number.toString()
    },

    HEX {
        override val titleKey get() = "format.hex"
        // Each byte gets two hex digits, so a 2-byte value of 255 becomes 0x00FF.
        override fun format(number: NumberStringValue, bytes: Int) = format(number, "0x", 16, 2 * bytes)
        override fun formatNumber(number: Number, size: Int) =
            number.toLong().toULong().toString(16).padStart(2 * size, '0').uppercase().let { "0x$it" }
    },

    BINARY {
        override val titleKey get() = "format.binary"
        // Each byte gets eight binary digits, so a 1-byte value of 10 becomes 0b00001010.
        override fun format(number: NumberStringValue, bytes: Int) = format(number, "0b", 2, 8 * bytes)
        override fun formatNumber(number: Number, size: Int) =
            "0b" + number.toLong().toULong().toString(2).padStart(8 * size, '0')
    };

    abstract val titleKey: String
    internal abstract fun format(number: NumberStringValue, bytes: Int): String
    internal abstract fun formatNumber(number: Number, size: Int): String
    protected fun format(number: NumberStringValue, prefix: String, radix: Int, digits: Int): String {
        // Values that are not finite are shown as their raw text in every format.
        if (!number.isFinite()) return number.text
        // Numbers other than BigInteger are read as unsigned 64-bit, so a negative value prints
        // its two's-complement bits.
        val x = when (val value = number.number) {
            is BigInteger -> value.toString(radix)
            else -> value.toLong().toULong().toString(radix)
        }
        // padStart only adds leading zeros, so a result already longer than the requested digits
        // is kept whole.
        return "$prefix${x.padStart(digits, '0').uppercase()}"
    }
}
