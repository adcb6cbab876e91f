// Stand-in for the host platform: a pointer to a PSI element that gives it again while it is valid.
@file:JvmName("SmartPointersKt")
package com.intellij.psi

import com.intellij.model.Pointer

fun <E : PsiElement> createSmartPointer(element: E): Pointer<E> {
  val pointer = SmartPointerManager.getInstance(element.project).createSmartPsiElementPointer(element)
  return Pointer { pointer.element }
}
