package org.ixbetec.debugger

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

object RsDebuggerBundle {
    @NonNls
    private const val BUNDLE: String = "messages.RsDebuggerBundle"

    private val delegate = DynamicBundle(RsDebuggerBundle::class.java, BUNDLE)

    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): @Nls String =
        delegate.getMessage(key, *params)
}
