// Stand-in for the Rust language engine's platform helpers.
@file:JvmName("OpenApiSmartPointers")
package org.ixbetec.openapiext

import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

fun <T : PsiElement> T.createSmartPointer(): SmartPsiElementPointer<T> = SmartPointerManager.createPointer(this)
