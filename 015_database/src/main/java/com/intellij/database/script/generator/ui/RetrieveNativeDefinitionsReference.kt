/*
 * Turns a ScriptGeneratorUI receiver into a function that maps a list of elements to each
 * element's native definition strings.
 */
package com.intellij.database.script.generator.ui

import com.intellij.database.model.basic.BasicElement
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The superclass is given arity 1, the receiver, the owner class, the method name and the JVM
 * signature of the method that invoke calls.
 */
private class RetrieveNativeDefinitionsReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, ScriptGeneratorUI::class.java, "retrieveNativeDefinitionsForElements", "retrieveNativeDefinitionsForElements(Ljava/util/List;)Ljava/util/Map;", 0), Function1<List<BasicElement>, Map<BasicElement, Array<String>>> {
  override fun invoke(p1: List<BasicElement>): Map<BasicElement, Array<String>> {
    return (receiver as ScriptGeneratorUI).retrieveNativeDefinitionsForElements(p1)
  }
}
