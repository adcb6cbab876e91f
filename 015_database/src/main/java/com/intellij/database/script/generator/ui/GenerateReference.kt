/*
 * Turns a ScriptGeneratorUI, held as an untyped receiver, into a function that passes a consumer
 * to its generate method.
 */
package com.intellij.database.script.generator.ui

import com.intellij.database.script.generator.ScriptConsumer
import kotlin.jvm.functions.Function1

private class GenerateReference(private val receiver: Any?) : Function1<ScriptConsumer<*>, kotlin.Unit> {
  override fun invoke(p1: ScriptConsumer<*>) {
    (receiver as ScriptGeneratorUI).generate(p1)
  }
}
