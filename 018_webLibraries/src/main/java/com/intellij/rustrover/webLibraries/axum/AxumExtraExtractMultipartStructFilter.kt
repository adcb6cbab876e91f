/*
 * Predicate returning true only for RsStructItem instances; null and any other value yield false.
 */
package com.intellij.rustrover.webLibraries.axum

import org.ixbetec.lang.core.psi.RsStructItem

object AxumExtraExtractMultipartStructFilter : (Any?) -> Boolean {
    override fun invoke(it: Any?): Boolean {
        return it is RsStructItem
    }
}
