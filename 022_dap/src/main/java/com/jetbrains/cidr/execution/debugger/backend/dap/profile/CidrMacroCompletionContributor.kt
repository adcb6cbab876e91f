/*
 * Registers a completion provider for basic completion at every PSI element.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.openapi.project.DumbAware
import com.intellij.patterns.PlatformPatterns

class CidrMacroCompletionContributor : CompletionContributor(), DumbAware {
  init {
    // psiElement() with no conditions matches any position, and DumbAware lets completion run
    // during indexing.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement(), CidrMacroCompletionProvider())
  }
}
