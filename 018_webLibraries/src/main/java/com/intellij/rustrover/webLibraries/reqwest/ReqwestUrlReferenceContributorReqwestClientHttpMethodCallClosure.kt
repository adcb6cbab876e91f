package com.intellij.rustrover.webLibraries.reqwest

import org.ixbetec.lang.core.resolve.KnownItems

/**
 * Supplies the client HTTP-method items from KnownItems as an untyped sequence.
 */
internal object ReqwestUrlReferenceContributorReqwestClientHttpMethodCallClosure : (KnownItems) -> Sequence<*> {
  override fun invoke(knownItems: KnownItems): Sequence<*> = knownItems.reqwestClientHttpMethods
}
