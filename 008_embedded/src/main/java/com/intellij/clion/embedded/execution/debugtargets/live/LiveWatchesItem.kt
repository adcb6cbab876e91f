/*
 * Tree node that holds the sampling state of one live-watched expression: its latest value, its
 * min and max, a change count and a CHANGED, UNCHANGED or ERROR state that the tree table reads.
 * sample() claims a busy flag and hands off to the subclass's doSample. The subclass reports back
 * through newSample or samplingError, and both release the flag. If the flag is already held, the
 * overlapping request is dropped and reported through samplingOverlap. Values live in atomic or
 * volatile fields because sampling threads and UI painting both read them.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.openapi.diagnostic.thisLogger
import com.jetbrains.cidr.execution.debugger.CidrEvaluator
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import javax.swing.Icon
import javax.swing.tree.DefaultMutableTreeNode

abstract class LiveWatchesItem(
  val exprId: Int,
  format: LiveWatchesFormat,
  description: String,
  val liveWatchesTreeTable: LiveWatchesTreeTable,
) : DefaultMutableTreeNode() {

  abstract fun liveExpression(): LiveWatchesService.LiveItemProducer?

  abstract val expression: String

  open val name: String
    get() = expression

  abstract val size: Int

  open val icon: Icon? get() = null

  val state: AtomicReference<ValueState> = AtomicReference(ValueState.UNCHANGED)

  @Volatile
  var format: LiveWatchesFormat = format

  @Volatile
  var description: String = description

  private val busy = AtomicBoolean(false)

  fun formatText(value: AtomicReference<NumberStringValue>): String {
    return format.format(value.get(), size)
  }

  /**
   * compareAndSet succeeds only for the caller that flips false to true, so at most one sample per
   * item is in flight.
   */
  private fun checkFreeAndMarkBusy(): Boolean = busy.compareAndSet(false, true)

  private fun free() {
    // A failed swap means free ran without a matching claim, for example twice in a row; this is
    // logged instead of thrown.
    if (!busy.compareAndSet(true, false)) {
      thisLogger().warn("Possible race condition: free() called on a variable '$expression' that was not busy before")
    }
  }

  internal val lastValue: AtomicReference<NumberStringValue> = AtomicReference<NumberStringValue>(NoData(""))

  internal var min: AtomicReference<NumberStringValue> = AtomicReference<NumberStringValue>(NoData(""))

  internal var max: AtomicReference<NumberStringValue> = AtomicReference<NumberStringValue>(NoData(""))

  var changeCount: AtomicInteger = AtomicInteger(0)

  internal fun newSample(text: String, numberText: String, dataTypeUpdate: String?) {
    newSample(text, { NumberStringValue(numberText, text) }, dataTypeUpdate)
  }

  protected fun newSample(number: Number) {
    val text = format.formatNumber(number, size)
    newSample(text, { NumberStringValue(number, text) })
  }

  private fun newSample(text: String, newValueOnDemand: () -> NumberStringValue, dataTypeUpdate: String? = null) {
    try {
      // The check compares formatted text, not numbers, so a reading that formats the same counts
      // as unchanged. The table repaints only when this flips the state back to UNCHANGED.
      if (lastValue.get().text == text) {
        if (state.getAndSet(ValueState.UNCHANGED) != ValueState.UNCHANGED) {
          liveWatchesTreeTable.repaint()
        }
        liveWatchesTreeTable.historyUpdate(exprId, formatText(lastValue))
        return
      }

      // The value object is built only when the text differs, so unchanged samples skip number
      // parsing.
      val newValue = newValueOnDemand()
      lastValue.set(newValue)
      liveWatchesTreeTable.historyUpdate(exprId, formatText(lastValue))
      if (dataTypeUpdate != null) description = dataTypeUpdate
      state.set(ValueState.CHANGED)
      changeCount.incrementAndGet()
      min.updateAndGet { it.min(newValue) }
      max.updateAndGet { it.max(newValue) }
    } finally {
      free()
    }
    liveWatchesTreeTable.repaint()
  }

  protected abstract fun doSample(debugProcess: LiveWatchesSubProcess, evaluator: CidrEvaluator)

  fun sample(debugProcess: LiveWatchesSubProcess, evaluator: CidrEvaluator) {
    if (checkFreeAndMarkBusy()) {
      doSample(debugProcess, evaluator)
    }
    else {
      liveWatchesTreeTable.samplingOverlap()
    }
  }

  internal fun samplingError(errorMessage: String) {
    liveWatchesTreeTable.historyUpdate(exprId, errorMessage)
    state.set(ValueState.ERROR)
    // NaN marks the error reading, while min, max and changeCount are left as they were.
    lastValue.set(NumberStringValue(Double.NaN, errorMessage))
    free()
  }

  /**
   * Only the statistics are cleared; lastValue and state keep the current reading.
   */
  internal fun reset() {
    min.set(NoData(""))
    max.set(NoData(""))
    changeCount.set(0)
  }
}
