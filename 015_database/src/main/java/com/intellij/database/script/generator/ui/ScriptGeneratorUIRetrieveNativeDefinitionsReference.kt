/*
 * Wraps ScriptGeneratorUI.retrieveNativeDefinitionsForElements as a one-argument function that
 * maps elements to their native definition strings.
 */
package com.intellij.database.script.generator.ui

import com.intellij.database.model.basic.BasicElement

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The base class records the arity, the bound receiver, the owning class, the method name and its
 * JVM signature, which describe this reference to Kotlin reflection and equality checks.
 */
internal class ScriptGeneratorUIRetrieveNativeDefinitionsReference(boundReceiver: Any?) : FunctionReferenceImpl(1,
                                                                                                  boundReceiver,
                                                                                                  ScriptGeneratorUI::class.java,
                                                                                                  "retrieveNativeDefinitionsForElements",
                                                                                                  "retrieveNativeDefinitionsForElements(Ljava/util/List;)Ljava/util/Map;",
                                                                                                  0), (List<BasicElement>) -> Map<BasicElement, Array<String>> {
  override fun invoke(p0: List<BasicElement>): Map<BasicElement, Array<String>> {
    // The receiver must be a ScriptGeneratorUI; any other type fails with a ClassCastException
    // when the function is invoked.
    return (this.receiver as ScriptGeneratorUI).retrieveNativeDefinitionsForElements(p0)
  }
}
