package com.intellij.database.script.generator.ui

import com.intellij.database.script.generator.ScriptConsumer

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to ScriptGeneratorUI.generate that takes one ScriptConsumer argument; the
 * receiver must be a ScriptGeneratorUI or the cast fails at call time.
 */
internal class ScriptGeneratorUIClosure6(boundReceiver: Any?) : FunctionReferenceImpl(1, boundReceiver, ScriptGeneratorUI::class.java, "generate",
                                                                                      "generate(Lcom/intellij/database/script/generator/ScriptConsumer;)V",
                                                                                      0), (ScriptConsumer<*>) -> Unit {
  override fun invoke(p0: ScriptConsumer<*>) {
    (this.receiver as ScriptGeneratorUI).generate(p0)
  }
}
