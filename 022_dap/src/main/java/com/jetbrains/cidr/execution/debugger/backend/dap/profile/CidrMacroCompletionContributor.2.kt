package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.openapi.project.DumbAware
import com.intellij.patterns.PlatformPatterns

/**
 * DumbAware so macro completion keeps working during indexing.
 */
class CidrMacroCompletionContributor : CompletionContributor(), DumbAware {
  init {
    // Matches any element; the provider itself decides by the file's user data.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement(), CidrMacroCompletionProvider())
  }
}
