package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.xdebugger.XDebugSessionListener

/** Keeps the watches' values current with the debugged program's session. */
internal object LiveWatchesValueCounter {
  /** When the program stops, the watches are sampled at once (their values are final until it goes on). */
  class DebugSessionListener(private val table: LiveWatchesTreeTable) : XDebugSessionListener {
    override fun sessionPaused() = table.updateValues(false)

    override fun sessionStopped() = table.stopStartRefreshing(false)
  }
}
