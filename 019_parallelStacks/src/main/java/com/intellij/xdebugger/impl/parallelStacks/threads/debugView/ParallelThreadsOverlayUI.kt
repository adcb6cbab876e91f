/*
 * Gives the parallel threads overlay its localized messages for the suspended, stopped and
 * unsupported states. It also gives the overlay its background color and hint text color from the
 * shared parallel stacks palette.
 */
package com.intellij.xdebugger.impl.parallelStacks.threads.debugView

import com.intellij.xdebugger.impl.parallelStacks.base.ParallelStacksOverlayUI
import com.intellij.xdebugger.impl.parallelStacks.base.XDebuggerParallelStacksBundle
import com.intellij.xdebugger.impl.parallelStacks.base.view.ParallelStacksColors
import java.awt.Color

class ParallelThreadsOverlayUI : ParallelStacksOverlayUI() {
  override fun getSuspendedText(): String = XDebuggerParallelStacksBundle.message("text.press.pause.to.work.with.graph")
  override fun getStoppedText(): String = XDebuggerParallelStacksBundle.message("parallel.stacks.not.available")
  override fun getUnsupportedText(): String = XDebuggerParallelStacksBundle.message("parallel.stacks.not.supported")
  override fun getBackgroundColor(): Color = ParallelStacksColors.PARALLEL_STACKS_BACKGROUND_COLOR
  override fun getTextColor(): Color = ParallelStacksColors.DISABLED_TREE_HINT_TEXT_COLOR
}
