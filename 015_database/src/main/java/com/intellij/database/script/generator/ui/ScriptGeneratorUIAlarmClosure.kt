package com.intellij.database.script.generator.ui

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound reference to ScriptGeneratorUI.onRegenerationAlarm that takes no arguments, so it can be
 * passed wherever a plain () -> Unit callback is expected.
 */
internal class ScriptGeneratorUIAlarmClosure(boundReceiver: Any?) : FunctionReferenceImpl(0,
                                                                                          boundReceiver,
                                                                                          ScriptGeneratorUI::class.java,
                                                                                          "onRegenerationAlarm",
                                                                                          "onRegenerationAlarm()V",
                                                                                          0), () -> Unit {
  override fun invoke() {
    (this.receiver as ScriptGeneratorUI).onRegenerationAlarm()
  }
}
