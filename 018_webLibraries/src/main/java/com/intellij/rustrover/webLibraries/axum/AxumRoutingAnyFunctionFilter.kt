/*
 * Predicate returning true only for RsFunction instances; null and any other value yield false.
 */
package com.intellij.rustrover.webLibraries.axum

import org.ixbetec.lang.core.psi.RsFunction

object AxumRoutingAnyFunctionFilter : (Any?) -> Boolean {
    override fun invoke(it: Any?): Boolean {
        return it is RsFunction
    }
}
