package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Getter for isLoadSlowDocumentation despite the ShowFirst class name; the name and descriptor
 * strings must match the real accessor for reflection.
 */
internal class LoadSlowDocumentationGetter(private val receiver: Any?) : () -> Boolean {
  override fun invoke() = ((receiver) as DatabaseSettings).isLoadSlowDocumentation
}
