// Stand-in for the Rust language engine: the naming conventions of its lints.
@file:JvmName("RsNaming")
package org.ixbetec.ide.inspections.lints

/** `fooBar`, `FooBar`, `foo-bar` -> `foo_bar` (upper case when asked). */
fun String.toSnakeCase(upper: Boolean): String {
  val sb = StringBuilder()
  for ((i, c) in withIndex()) {
    when {
      c == '-' || c == ' ' -> sb.append('_')
      c.isUpperCase() -> { if (i > 0 && sb.lastOrNull() != '_' && (this[i - 1].isLowerCase() || this[i - 1].isDigit())) sb.append('_'); sb.append(c.lowercaseChar()) }
      else -> sb.append(c)
    }
  }
  return if (upper) sb.toString().uppercase() else sb.toString()
}

/** `foo_bar`, `fooBar` -> `FooBar`. */
fun String.toCamelCase(): String =
  split('_', '-', ' ').filter { it.isNotEmpty() }.joinToString("") { it.replaceFirstChar { c -> c.uppercaseChar() } }
