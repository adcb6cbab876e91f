package com.intellij.rustrover.webLibraries.reqwest

import com.intellij.openapi.util.TextRange

/**
 * A string value together with the text range it was taken from.
 */
internal class LiteralText(val value: String, val valueRange: TextRange)
