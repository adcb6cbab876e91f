/*
 * Splits the saved debug targets state into one piece per child, keyed by its name attribute.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.openapi.components.StateSplitterEx
import com.intellij.openapi.util.Pair
import org.jdom.Element

class DebugTargetsStateSplitter : StateSplitterEx() {
  override fun splitState(state: Element): MutableList<Pair<Element, String>> {
    return splitState(state, "name")
  }
}
