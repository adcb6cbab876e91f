/*
 * Reads the dialog's selectionTextFilterElements text again on each call.
 */
package com.intellij.database.explorer.internals

internal class DatabaseNodeDiagnosticDialogElementsSelectionText(private val receiver: DatabaseNodeDiagnosticDialog) :
    () -> String {
    override fun invoke(): String =
        receiver.selectionTextFilterElements
}
