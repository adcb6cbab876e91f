package com.intellij.clion.embedded.execution.debugtargets.live

import com.jetbrains.cidr.execution.debugger.CidrEvaluator

/**
 * A watched expression, sampled by evaluating it in the live watches debugger; members of a struct or array are its
 * children (they are not kept in the settings and can't be edited).
 */
class LiveWatchesVariable(
  override var expression: String,
  override var name: String,
  format: LiveWatchesFormat,
  liveWatchesTreeTable: LiveWatchesTreeTable,
) : LiveWatchesItem(liveWatchesTreeTable.expressionId.incrementAndGet(), format, "", liveWatchesTreeTable) {

  override val size: Int get() = 4

  /** Only top-level watches are edited; members follow their parent. */
  val isEditable: Boolean get() = parent == null || parent is LiveWatchesRootItem

  override fun liveExpression(): LiveWatchesService.LiveItemProducer? =
    if (isEditable) LiveWatchesService.Expression(expression, if (name == expression) "" else name, format) else null

  override fun doSample(debugProcess: LiveWatchesSubProcess, evaluator: CidrEvaluator) {
    evaluator.evaluate(expression, LiveWatchesNode(this, debugProcess, evaluator), null)
  }
}
