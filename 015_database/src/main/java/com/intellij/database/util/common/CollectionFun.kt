package com.intellij.database.util.common

/** Helpers over collections. */
object CollectionFun {
  /** Whether the collections have an element in common. */
  @JvmStatic
  fun <T> intersects(a: Collection<T>?, b: Collection<T>?): Boolean = a != null && b != null && a.any { it in b }

  /** Whether the collection is not empty and holds the element only. */
  @JvmStatic
  fun <T> containsOnly(c: Collection<T>?, element: T): Boolean = !c.isNullOrEmpty() && c.all { it == element }

  @JvmStatic
  fun <T> asSingleSet(element: T): Set<T> = setOf(element)
}

/** Whether the collections have an element in common. */
fun <T> Collection<T>.intersects(other: Collection<T>): Boolean = CollectionFun.intersects(this, other)
