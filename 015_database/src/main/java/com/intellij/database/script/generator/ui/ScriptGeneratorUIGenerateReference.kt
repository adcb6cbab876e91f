/*
 * Adapts a ScriptGeneratorUI receiver into a consumer callback that forwards each ScriptConsumer
 * to its generate method.
 */
package com.intellij.database.script.generator.ui

import com.intellij.database.script.generator.ScriptConsumer

internal class ScriptGeneratorUIGenerateReference(private val receiver: Any?) : (ScriptConsumer<*>) -> Unit {
  override fun invoke(p0: ScriptConsumer<*>) {
    (this.receiver as ScriptGeneratorUI).generate(p0)
  }
}
