/*
 * Binds a DbMigrationDialog to a zero-argument callable; invoking it calls the dialog's refresh
 * method.
 */
package com.intellij.database.model.migration

import kotlin.jvm.internal.FunctionReferenceImpl

internal class DbMigrationDialogRefreshReference(
  receiver: DbMigrationDialog
) : FunctionReferenceImpl(0, receiver, DbMigrationDialog::class.java, "refresh", "refresh()V", 0),
  Function0<Unit> {
  override fun invoke() {
    return (this.receiver as DbMigrationDialog).refresh()
  }
}
