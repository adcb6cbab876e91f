package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Setter for setLoadSlowDocumentation despite the ShowFirst class name; the Boolean is forwarded
 * unchanged to the receiver.
 */
internal class LoadSlowDocumentationSetter(private val receiver: Any?) : (Boolean) -> Unit {
  override fun invoke(p1: Boolean) = ((receiver) as DatabaseSettings).setLoadSlowDocumentation(p1)
}
