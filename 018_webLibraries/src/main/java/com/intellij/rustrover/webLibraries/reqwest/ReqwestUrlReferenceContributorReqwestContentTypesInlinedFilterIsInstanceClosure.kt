/*
 * Predicate that is true exactly for values that are RsMethodCallExpr.
 */
package com.intellij.rustrover.webLibraries.reqwest

import org.ixbetec.lang.core.psi.RsMethodCallExpr

object ReqwestUrlReferenceContributorReqwestContentTypesInlinedFilterIsInstanceClosure : (Any?) -> Boolean {
  override fun invoke(item: Any?): Boolean = item is RsMethodCallExpr
}
