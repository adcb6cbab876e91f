/*
 * Predicate that accepts only LiveWatchesVariable instances; null gives false.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

object LiveWatchesTreeTableChangeLiveExpressionInlinedFilterIsInstanceClosure : (Any?) -> Boolean {
  override fun invoke(it: Any?): Boolean = it is LiveWatchesVariable
}
