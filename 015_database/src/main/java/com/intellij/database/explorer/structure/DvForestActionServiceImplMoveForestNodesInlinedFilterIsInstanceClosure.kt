/*
 * Predicate that keeps only DvNiceFolder instances; any other value, including null, gives false.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.explorer.forest.DvNiceFolder

object DvForestActionServiceImplMoveForestNodesInlinedFilterIsInstanceClosure : (Any?) -> Boolean {
  override fun invoke(it: Any?) = it is DvNiceFolder
}
