/*
 * Reads the dialog's selectionTextFilterAll text again on each call, the same way as the
 * all-selection supplier.
 */
package com.intellij.database.explorer.internals

internal class DatabaseNodeDiagnosticDialogSetupClosure(private val receiver: DatabaseNodeDiagnosticDialog) :
    () -> String {
    override fun invoke(): String =
        receiver.selectionTextFilterAll
}
