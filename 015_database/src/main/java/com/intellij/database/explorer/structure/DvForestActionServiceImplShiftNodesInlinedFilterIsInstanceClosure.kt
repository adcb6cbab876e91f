/*
 * Predicate that is true only for DataSourceNode instances and false for null and for every other
 * type.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.view.DataSourceNode

object DvForestActionServiceImplShiftNodesInlinedFilterIsInstanceClosure : (Any?) -> Boolean {
  override fun invoke(it: Any?) = it is DataSourceNode
}
