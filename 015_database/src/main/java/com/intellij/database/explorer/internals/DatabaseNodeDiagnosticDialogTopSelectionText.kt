/*
 * Reads the dialog's selectionTextFilterTop text again on each call.
 */
package com.intellij.database.explorer.internals

internal class DatabaseNodeDiagnosticDialogTopSelectionText(private val receiver: DatabaseNodeDiagnosticDialog) :
    () -> String {
    override fun invoke(): String =
        receiver.selectionTextFilterTop
}
