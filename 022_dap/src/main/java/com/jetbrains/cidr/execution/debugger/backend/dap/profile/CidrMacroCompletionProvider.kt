/*
 * Supplies code-completion items for macros. A supplier of macros is stored in the PSI file's user
 * data under a key and read when completion runs. Each macro becomes a lookup item built from
 * macroReference of its name, with the macro's description shown as type text.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.ide.macro.Macro
import com.intellij.openapi.util.Key
import com.intellij.util.ProcessingContext
import java.util.function.Supplier

class CidrMacroCompletionProvider : CompletionProvider<CompletionParameters>() {
  override fun addCompletions(
    parameters: CompletionParameters,
    context: ProcessingContext,
    result: CompletionResultSet,
  ) {
    // Files that carry no supplier under this key get no items from this provider.
    val macroSupplier = parameters.originalFile.getUserData(MACROS_SUPPLIER) ?: return
    // The supplier is called on every completion request, so the offered list can differ between
    // requests.
    for (macro in macroSupplier.get()) {
      val name = macro.name
      result.addElement(
        LookupElementBuilder.create(macroReference(name))
          .withTypeText(macro.description)
      )
    }
  }

  companion object {
    /**
     * Key under which a macro supplier is attached to a PSI file's user data for this provider to
     * find.
     */
    val MACROS_SUPPLIER: Key<Supplier<List<Macro>>> =
      Key.create<Supplier<List<Macro>>>("CidrMacroCompletionProvider.MACROS_SUPPLIER")
  }
}
