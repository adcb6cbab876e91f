/*
 * Turns a ScriptGeneratorUI receiver into a no-argument function that triggers its
 * onRegenerationAlarm.
 */
package com.intellij.database.script.generator.ui

import kotlin.jvm.functions.Function0

private class OnRegenerationAlarmReference(private val receiver: Any?) : Function0<kotlin.Unit> {
  override fun invoke() {
    (receiver as ScriptGeneratorUI).onRegenerationAlarm()
  }
}
