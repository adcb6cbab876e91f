/*
 * Tree model listener that shows the configurable's no-debug-targets panel in the splitter's
 * second pane whenever any nodes are removed, whatever nodes still remain.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.util.ui.tree.TreeModelAdapter

import javax.swing.event.TreeModelEvent

class NamedDebugTargetConfigurableNodesRemovedListener internal constructor(private val configurable: NamedDebugTargetConfigurable) : TreeModelAdapter() {
    override fun treeNodesRemoved(event: TreeModelEvent) {
        configurable.splitter.setSecondComponent(configurable.noDebugTargetsPanel)
    }
}
