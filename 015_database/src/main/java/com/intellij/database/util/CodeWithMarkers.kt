package com.intellij.database.util

/** A text with the ranges of it that carry an annotation (the phrases a {@link CodeBuilder} wrote with one). */
class CodeWithMarkers<A>(val text: String, val markers: List<Marker<A>>) {
  /** The range [begin, end) of the text that the annotation covers. */
  class Marker<A>(val begin: Int, val end: Int, val annotation: A)

  /** The character so far after the beginning of the marker's range. */
  fun charAt(marker: Marker<A>, offset: Int): Char = text[marker.begin + offset]
}
