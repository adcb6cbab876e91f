package com.jetbrains.cidr.execution.debugger

import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator

/** Evaluates expressions in the scope of a frame, through the debugger. */
open class CidrEvaluator(val frame: CidrStackFrame) : XDebuggerEvaluator() {
  override fun evaluate(expression: String, callback: XEvaluationCallback, expressionPosition: XSourcePosition?) {
    frame.process.postCommand { driver ->
      callback.evaluated(CidrValue(frame, driver.evaluate(frame.thread.id, frame.frame.index, expression)))
    }.exceptionally {
      callback.errorOccurred(it.cause?.message ?: it.message ?: it.toString())
      null
    }
  }
}
