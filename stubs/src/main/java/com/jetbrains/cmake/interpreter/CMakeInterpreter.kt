// Stand-in for the CMake language plugin's interpreter: list expansion only.
package com.jetbrains.cmake.interpreter

object CMakeInterpreter {
  /** Adds the items of a CMake list (`a;b;c`, `\;` kept as a `;` in an item) to the result. */
  @JvmStatic
  fun expandListArgument(value: String, result: MutableList<String>) {
    val item = StringBuilder()
    var i = 0
    while (i < value.length) {
      when {
        value[i] == '\\' && i + 1 < value.length && value[i + 1] == ';' -> { item.append(';'); i++ }
        value[i] == ';' -> { result.add(item.toString()); item.setLength(0) }
        else -> item.append(value[i])
      }
      i++
    }
    result.add(item.toString())
  }
}
