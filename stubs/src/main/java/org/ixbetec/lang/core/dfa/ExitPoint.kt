// Stand-in for the Rust language engine: the exit points of a function.
package org.ixbetec.lang.core.dfa

import com.intellij.host.HostPsiElement
import org.ixbetec.lang.core.psi.RsExpr
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.RsLambdaExpr
import org.ixbetec.lang.core.psi.RsRetExpr
import org.ixbetec.lang.core.psi.RsTryExpr
import org.ixbetec.lang.core.psi.ext.RsElement
import org.ixbetec.lang.core.psi.ext.expandedTailExpr

sealed class ExitPoint {
  class Return(val e: RsRetExpr) : ExitPoint()
  class TryExpr(val e: RsExpr) : ExitPoint()
  class DivergingExpr(val e: RsExpr) : ExitPoint()
  class TailExpr(val e: RsExpr) : ExitPoint()
  class InvalidTailStatement(val stmt: RsElement) : ExitPoint()

  companion object {
    /** Reports `return`s and `?`s in the body (not in closures or nested functions), then the tail expression. */
    fun process(function: RsFunction, sink: (ExitPoint) -> Unit) {
      val block = function.block ?: return
      fun walk(e: HostPsiElement) {
        for (c in e.getChildList()) {
          if (c is RsFunction || c is RsLambdaExpr) continue
          walk(c)
          if (c is RsRetExpr) sink(Return(c))
          if (c is RsTryExpr) sink(TryExpr(c))
        }
      }
      walk(block)
      block.expandedTailExpr?.let { sink(TailExpr(it)) }
    }
  }
}
