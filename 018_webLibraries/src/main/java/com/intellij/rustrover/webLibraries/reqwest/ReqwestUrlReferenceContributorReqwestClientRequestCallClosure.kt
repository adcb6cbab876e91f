package com.intellij.rustrover.webLibraries.reqwest

import org.ixbetec.lang.core.resolve.KnownItems

/**
 * Supplies the client request item from KnownItems as an untyped sequence.
 */
internal object ReqwestUrlReferenceContributorReqwestClientRequestCallClosure : (KnownItems) -> Sequence<*> {
  override fun invoke(knownItems: KnownItems): Sequence<*> = knownItems.reqwestClientRequest
}
