// Stand-in for the host platform.
package com.intellij.util.text

import com.intellij.openapi.util.text.Strings

/** Null for a null or empty string (or a blank one, when asked), else the string. */
fun String?.nullize(nullizeSpaces: Boolean = false): String? = Strings.nullize(this, nullizeSpaces)
