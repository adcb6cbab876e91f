package com.intellij.rustrover.webLibraries.reqwest

import org.ixbetec.lang.core.resolve.KnownItems

/**
 * Supplies the free get function from KnownItems as an untyped sequence.
 */
internal object ReqwestUrlReferenceContributorReqwestFreeGetCallClosure : (KnownItems) -> Sequence<*> {
  override fun invoke(knownItems: KnownItems): Sequence<*> = knownItems.reqwestFreeGet
}
