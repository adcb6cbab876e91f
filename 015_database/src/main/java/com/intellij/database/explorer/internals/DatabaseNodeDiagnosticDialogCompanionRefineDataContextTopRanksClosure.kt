/*
 * Maps a BasicNode to its treeNodeRank, as a single stateless function object.
 */
package com.intellij.database.explorer.internals

import com.intellij.database.explorer.structure.DvTreeNodeRank
import com.intellij.database.explorer.structure.treeNodeRank
import com.intellij.database.model.basic.BasicNode

internal object DatabaseNodeDiagnosticDialogCompanionRefineDataContextTopRanksClosure : (BasicNode) -> DvTreeNodeRank {
    override fun invoke(node: BasicNode): DvTreeNodeRank =
        node.treeNodeRank
}
