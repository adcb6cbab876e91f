// Stand-in for the host platform.
package com.intellij.util.containers

/** The collection's elements in an array of the given one's type. */
fun <T> Collection<T>.toArray(array: Array<T>): Array<T> =
  java.util.Arrays.copyOf(array, size).also { result -> forEachIndexed { i, element -> result[i] = element } }
