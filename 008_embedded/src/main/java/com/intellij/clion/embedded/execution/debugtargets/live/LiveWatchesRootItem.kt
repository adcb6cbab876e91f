package com.intellij.clion.embedded.execution.debugtargets.live

import com.jetbrains.cidr.execution.debugger.CidrEvaluator

/** The invisible root of the live watches tree; the watches are its children. */
internal class LiveWatchesRootItem(liveWatchesTreeTable: LiveWatchesTreeTable)
  : LiveWatchesItem(0, LiveWatchesFormat.DEFAULT, "", liveWatchesTreeTable) {
  override val expression: String get() = ""

  override val size: Int get() = 0

  override fun liveExpression(): LiveWatchesService.LiveItemProducer? = null

  override fun doSample(debugProcess: LiveWatchesSubProcess, evaluator: CidrEvaluator) {}
}
