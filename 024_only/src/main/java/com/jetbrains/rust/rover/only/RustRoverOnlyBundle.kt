/*
 * Resolves this module's localized strings from the messages.RustRoverOnlyBundle resource bundle
 * through a DynamicBundle delegate.
 */
package com.jetbrains.rust.rover.only

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

object RustRoverOnlyBundle {
    @NonNls
    private const val BUNDLE: String = "messages.RustRoverOnlyBundle"

    private val delegate = DynamicBundle(RustRoverOnlyBundle::class.java, BUNDLE)

    /**
     * PropertyKey ties key to BUNDLE for checking, and params fill the message placeholders in
     * order.
     */
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): @Nls String =
        delegate.getMessage(key, *params)
}
