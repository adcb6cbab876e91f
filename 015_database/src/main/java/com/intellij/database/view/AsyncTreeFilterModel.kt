/*
 * Lets tree visitors walk an asynchronous tree model while a filter is active. With filtering on,
 * each visited path is first run through processNode, and only visible rows reach the caller's
 * visitor. With filtering off, visits go straight to the wrapped model.
 */
package com.intellij.database.view

import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.tree.TreeVisitor

import javax.swing.JTree
import javax.swing.tree.TreePath

import kotlin.jvm.JvmField

import org.jetbrains.concurrency.Promise

class AsyncTreeFilterModel(@JvmField val originAsyncModel: AsyncTreeModel, jTree: JTree): TreeFilterModel(originAsyncModel, jTree), TreeVisitor.Acceptor {

  override fun accept(visitor: TreeVisitor): Promise<TreePath> {
    if (!filtering)
      return originAsyncModel.accept(visitor)

    val proxyVisitor = ProxyVisitor(visitor)
    return originAsyncModel.accept(proxyVisitor)
  }

  // Hands only the rows that pass the filter to the wrapped visitor
  private inner class ProxyVisitor(val delegatedVisitor: TreeVisitor): TreeVisitor {
    override fun visit(path: TreePath): TreeVisitor.Action {
      val row = processNode(path.parentPath, path.lastPathComponent)
          if (row.visible)
            return delegatedVisitor.visit(path)
          // A hidden row's whole subtree is skipped, so a visible node below a filtered-out parent
          // is never offered to the delegate.
          return TreeVisitor.Action.SKIP_CHILDREN
    }
  }
}
