/*
 * Adapts a ScriptGeneratorUI receiver into a no-argument callback that runs onRegenerationAlarm.
 */
package com.intellij.database.script.generator.ui

internal class ScriptGeneratorUIAlarmClosure(private val receiver: Any?) : () -> Unit {
  override fun invoke() {
    (this.receiver as ScriptGeneratorUI).onRegenerationAlarm()
  }
}
