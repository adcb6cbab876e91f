// Stand-in for the host platform: how a PSI element is shown as a target (its text, icon and file).
@file:JvmName("UtilKt")
package com.intellij.codeInsight.navigation

import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement

fun targetPresentation(element: PsiElement): TargetPresentation =
  TargetPresentation.builder((element as? PsiNamedElement)?.name ?: element.text ?: element.toString())
    .locationText(element.containingFile?.name)
    .presentation()
