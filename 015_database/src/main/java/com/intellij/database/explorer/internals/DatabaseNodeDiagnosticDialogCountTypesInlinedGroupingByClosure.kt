/*
 * Groups the nodes from source by the type string from the dialog's nodeType, so Grouping
 * operations such as eachCount can count nodes per type.
 */
package com.intellij.database.explorer.internals

import com.intellij.database.model.basic.BasicNode
import kotlin.collections.Grouping

internal class DatabaseNodeDiagnosticDialogCountTypesInlinedGroupingByClosure(private val source: Iterable<BasicNode>, private val dialog: DatabaseNodeDiagnosticDialog) :
    Grouping<BasicNode, String> {
    override fun sourceIterator(): Iterator<BasicNode> =
        source.iterator()

    override fun keyOf(element: BasicNode): String =
        dialog.nodeType(element)
}
