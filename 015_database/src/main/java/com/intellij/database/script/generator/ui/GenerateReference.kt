package com.intellij.database.script.generator.ui

import com.intellij.database.script.generator.ScriptConsumer
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1, bound to a ScriptGeneratorUI receiver; invoking calls generate with the given consumer.
 */
private class GenerateReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, ScriptGeneratorUI::class.java, "generate", "generate(Lcom/intellij/database/script/generator/ScriptConsumer;)V", 0), Function1<ScriptConsumer<*>, kotlin.Unit> {
  override fun invoke(p1: ScriptConsumer<*>) {
    (receiver as ScriptGeneratorUI).generate(p1)
  }
}
