package com.intellij.database.script.generator.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0, bound to a ScriptGeneratorUI receiver; invoking calls onRegenerationAlarm.
 */
private class OnRegenerationAlarmReference(receiver: Any?) : FunctionReferenceImpl(0, receiver, ScriptGeneratorUI::class.java, "onRegenerationAlarm", "onRegenerationAlarm()V", 0), Function0<kotlin.Unit> {
  override fun invoke() {
    (receiver as ScriptGeneratorUI).onRegenerationAlarm()
  }
}
