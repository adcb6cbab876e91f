/*
 * Gives every node an empty child list, so nothing appears below the root.
 */
package com.intellij.database.model.migration

class EmptyMigrationModel(request: DbMigrationRequest): DbMigrationTreeModel(request, false) {
  override fun computeChildren(node: Node): List<Node> = emptyList()
}
