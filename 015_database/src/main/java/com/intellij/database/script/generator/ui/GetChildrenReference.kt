package com.intellij.database.script.generator.ui

import com.intellij.database.model.basic.BasicElement
import com.intellij.util.containers.JBIterable
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Unbound and arity 1: the element passed to invoke is itself the receiver, so one shared instance
 * serves every element.
 */
private object GetChildrenReference : FunctionReferenceImpl(1, BasicElement::class.java, "getChildren", "getChildren()Lcom/intellij/util/containers/JBIterable;", 0), Function1<BasicElement, JBIterable<out BasicElement>> {
  override fun invoke(p1: BasicElement): JBIterable<out BasicElement> {
    return p1.children
  }
}
