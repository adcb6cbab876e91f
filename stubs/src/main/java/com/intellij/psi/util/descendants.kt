// Stand-in for the host platform.
package com.intellij.psi.util

import com.intellij.psi.PsiElement

/** The element's descendants of that type, in document order. */
inline fun <reified T : PsiElement> PsiElement.descendantsOfType(): Sequence<T> =
  sequence<PsiElement> {
    val stack = ArrayDeque(children.reversed())
    while (stack.isNotEmpty()) {
      val element = stack.removeLast()
      yield(element)
      element.children.reversed().forEach { stack.addLast(it) }
    }
  }.filterIsInstance<T>()
