/*
 * Adapts a Kotlin one-argument function to the platform Function interface by calling it directly.
 */
package com.intellij.database.view

import com.intellij.util.Function

import kotlin.jvm.functions.Function1

internal class Function1Wrapper<F : Any>(private val f: Function1<F, Any>) : Function<F, Any>{
  override fun `fun`(x: F): Any {
    return f(x)
  }
}
