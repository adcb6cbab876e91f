/*
 * Wraps the panel's generate step as a bound, argument-free suspend function value; each call runs
 * generate on the panel given to the constructor.
 */
package com.intellij.database.schemaEditor

import kotlin.jvm.internal.FunctionReferenceImpl

private class GenerateReference(receiver0: DbObjectEditorDialogPanelBase) : FunctionReferenceImpl(
  1,
  receiver0,
  DbObjectEditorDialogPanelBase::class.java,
  "generate",
  "generate(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
  0
),
  suspend () -> kotlin.Unit {
  override suspend fun invoke(): kotlin.Unit {
    return (receiver as DbObjectEditorDialogPanelBase).generate()
  }
}
