/*
 * Wraps a DbMigrationDialog as a no-argument callable that runs the dialog's
 * onIgnoreImplicitChange when invoked.
 */
package com.intellij.database.model.migration

import kotlin.jvm.internal.FunctionReferenceImpl

internal class DbMigrationDialogIgnoreImplicitChangeReference(
  receiver: DbMigrationDialog
) : FunctionReferenceImpl(
  0,
  receiver,
  DbMigrationDialog::class.java,
  "onIgnoreImplicitChange",
  "onIgnoreImplicitChange()V",
  0
),
        Function0<Unit> {
  override fun invoke() {
    // The stored receiver is cast back to the dialog before the call.
    return (this.receiver as DbMigrationDialog).onIgnoreImplicitChange()
  }
}
