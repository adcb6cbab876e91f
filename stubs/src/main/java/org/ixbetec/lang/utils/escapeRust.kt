// Stand-in for the Rust language engine.
@file:JvmName("RsEscape")
package org.ixbetec.lang.utils

/** The string as the text of a Rust string literal. */
fun String.escapeRust(): String = buildString {
  for (c in this@escapeRust) when (c) {
    '"' -> append("\\\""); '\\' -> append("\\\\"); '\n' -> append("\\n"); '\r' -> append("\\r"); '\t' -> append("\\t")
    else -> append(c)
  }
}
