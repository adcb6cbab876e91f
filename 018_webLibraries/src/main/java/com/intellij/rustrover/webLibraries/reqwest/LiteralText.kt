package com.intellij.rustrover.webLibraries.reqwest

import com.intellij.openapi.util.TextRange

/** A literal's text value together with the range that value covers. */
internal data class LiteralText(val value: String, val valueRange: TextRange)
