/*
 * Table model that starts with the given column names and zero rows, and whose cells can never be
 * edited.
 */
package com.intellij.database.explorer.internals

import javax.swing.table.DefaultTableModel

class DatabaseNodeDiagnosticDialogReadOnlyTableModel internal constructor(columnNames: Array<Any?>) :
    DefaultTableModel(columnNames, 0) {
    override fun isCellEditable(row: Int, column: Int): Boolean =
        false
}
