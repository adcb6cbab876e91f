package com.intellij.database.actions

import com.intellij.database.model.DasObject

/**
 * Function reference that forwards each object to the wrapped predicate held as its receiver.
 */
internal class DbObjectsSEContributorMyContributorFilterObjectsClosure2(receiver : Any) : kotlin.jvm.internal.FunctionReferenceImpl(1, receiver, kotlin.jvm.functions.Function1::class.java, "invoke", "invoke(Ljava/lang/Object;)Ljava/lang/Object;", 0), kotlin.jvm.functions.Function1<DasObject,Boolean>
{
  override fun invoke(p0: DasObject): Boolean
  {
    // The receiver must be a one-argument predicate, or this cast fails.
    return (this.receiver as kotlin.jvm.functions.Function1<DasObject,Boolean>).invoke(p0)
  }
}
