/*
 * Predicate returning true only for RsConstant instances; null and any other value yield false.
 */
package com.intellij.rustrover.webLibraries.axum

import org.ixbetec.lang.core.psi.RsConstant

object AxumMethodFilterConstantFilter : (Any?) -> Boolean {
    override fun invoke(it: Any?): Boolean {
        return it is RsConstant
    }
}
