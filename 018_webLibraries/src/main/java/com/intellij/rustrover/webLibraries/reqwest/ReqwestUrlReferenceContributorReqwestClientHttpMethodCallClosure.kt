package com.intellij.rustrover.webLibraries.reqwest

import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.resolve.KnownItems

/**
 * Supplies the client HTTP-method items from KnownItems as a sequence of functions.
 */
internal object ReqwestUrlReferenceContributorReqwestClientHttpMethodCallClosure : (KnownItems) -> Sequence<RsFunction> {
  override fun invoke(knownItems: KnownItems): Sequence<RsFunction> = knownItems.reqwestClientHttpMethods
}
