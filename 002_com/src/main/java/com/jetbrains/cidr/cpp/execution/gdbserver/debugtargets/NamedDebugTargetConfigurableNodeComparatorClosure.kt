/*
 * Sorts tree nodes holding debug target editors by target name, ignoring case, with names that fit
 * a pattern ordered numerically by suffix.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import javax.swing.tree.DefaultMutableTreeNode

class NamedDebugTargetConfigurableNodeComparatorClosure internal constructor() : Comparator<DefaultMutableTreeNode> {
  override fun compare(node1: DefaultMutableTreeNode, node2: DefaultMutableTreeNode): Int {
    // A node without a DebugTargetEditorBase or without a name is compared as an empty name.
    val name1: String = (node1.userObject as? DebugTargetEditorBase)?.debugTargetParameters?.name ?: ""
    val name2: String = (node2.userObject as? DebugTargetEditorBase)?.debugTargetParameters?.name ?: ""

    // Names matching the pattern are ordered by their base part, then by their numeric suffix
    val m1 = namePattern.matchEntire(name1)
    if (m1 != null) {
      val m2 = namePattern.matchEntire(name2)
      if (m2 != null) {
        val result = String.CASE_INSENSITIVE_ORDER
          .compare(m1.groupValues[1].trim(), m2.groupValues[1].trim())
        if (result != 0) return result

        // A suffix that does not parse as an Int, including one too large, counts as 0.
        val n1 = m1.groupValues[2].toIntOrNull() ?: 0
        val n2 = m2.groupValues[2].toIntOrNull() ?: 0
        // This makes suffix 2 sort before suffix 10, unlike plain text order.
        return n1 - n2
      }
    }

    // Reached when either name fails to match the pattern.
    return String.CASE_INSENSITIVE_ORDER.compare(name1, name2)
  }
}
