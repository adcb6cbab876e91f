/*
 * Reads the dialog's selectionTextFilterAll text again on each call.
 */
package com.intellij.database.explorer.internals

internal class DatabaseNodeDiagnosticDialogAllSelectionText(private val receiver: DatabaseNodeDiagnosticDialog) :
    () -> String {
    override fun invoke(): String =
        receiver.selectionTextFilterAll
}
