package com.intellij.database.util

/**
 * Writes text a phrase at a time: phrases of a line are separated by a space, a line starts with the indentation of the blocks it is
 * in; a phrase written with an annotation is marked (its range in the text).
 */
class CodeBuilder<A> {
  private val sb = StringBuilder()
  private val markers = ArrayList<CodeWithMarkers.Marker<A>>()
  private var indentation = "  "
  private var indent = ""

  fun setDefaultIndentation(indentation: String) {
    this.indentation = indentation
  }

  /** The texts (not null or empty) as one phrase (joined by spaces), after a space unless the line is empty; marked when annotated. */
  fun phrase(vararg texts: CharSequence?, annotation: A? = null): CodeBuilder<A> {
    val phrase = texts.filter { !it.isNullOrEmpty() }.joinToString(" ")
    if (phrase.isEmpty()) return this
    if (atLineStart()) sb.append(indent) else if (!sb.last().isWhitespace()) sb.append(' ')
    val begin = sb.length
    sb.append(phrase)
    if (annotation != null) markers.add(CodeWithMarkers.Marker(begin, sb.length, annotation))
    return this
  }

  /** The phrase, and the line ends. */
  fun phraseLn(vararg texts: CharSequence?, annotation: A? = null): CodeBuilder<A> = phrase(*texts, annotation = annotation).nl()

  /** The text right after what was written (the line's indentation first, at its start). */
  fun append(text: String): CodeBuilder<A> {
    if (atLineStart()) sb.append(indent)
    sb.append(text)
    return this
  }

  /** Ends the line. */
  fun nl(): CodeBuilder<A> {
    sb.append('\n')
    return this
  }

  /** What the block writes goes one indentation further in. */
  inline fun indenting(block: () -> Unit) {
    indentIn()
    try {
      block()
    }
    finally {
      indentOut()
    }
  }

  fun indentIn() {
    indent += indentation
  }

  fun indentOut() {
    indent = indent.dropLast(indentation.length)
  }

  private fun atLineStart() = sb.isEmpty() || sb.last() == '\n'

  val text: String
    get() = sb.toString()

  val result: CodeWithMarkers<A>
    get() = CodeWithMarkers(sb.toString(), markers.toList())
}
