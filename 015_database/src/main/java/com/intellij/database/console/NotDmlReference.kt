/*
 * Wraps the notDml predicate as a one-argument function on script statements, with the DML token
 * set bound when the wrapper is built.
 */
package com.intellij.database.console

import com.intellij.database.script.ScriptModel
import com.intellij.openapi.util.NotNullLazyValue
import com.intellij.psi.tree.TokenSet
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Intrinsics

private class NotDmlReference(dmlTokens: NotNullLazyValue<TokenSet>) : FunctionReferenceImpl(1, Intrinsics.Kotlin::class.java, "notDml", "runScript\$notDml(Lcom/intellij/openapi/util/NotNullLazyValue;Lcom/intellij/database/script/ScriptModel\$StatementIt;)Z", 0), (ScriptModel.StatementIt<*>) -> Boolean {
  private val dmlSet: NotNullLazyValue<TokenSet> = dmlTokens

  /**
   * Passes the lazy token set to notDml as it is, without resolving it here.
   */
  override fun invoke(statement: ScriptModel.StatementIt<*>): Boolean {
    return notDml(dmlSet, statement)
  }
}
