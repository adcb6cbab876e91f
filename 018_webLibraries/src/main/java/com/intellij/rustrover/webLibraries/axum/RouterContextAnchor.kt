package com.intellij.rustrover.webLibraries.axum

import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.ixbetec.lang.core.dfa.ExitPoint
import org.ixbetec.lang.core.psi.RsBinaryExpr
import org.ixbetec.lang.core.psi.RsBlock
import org.ixbetec.lang.core.psi.RsBlockExpr
import org.ixbetec.lang.core.psi.RsExpr
import org.ixbetec.lang.core.psi.RsExprStmt
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.RsLetDecl
import org.ixbetec.lang.core.psi.RsMethodCall
import org.ixbetec.lang.core.psi.RsMethodCallExpr
import org.ixbetec.lang.core.psi.RsParenExpr
import org.ixbetec.lang.core.psi.RsPatBinding
import org.ixbetec.lang.core.psi.RsPathExpr
import org.ixbetec.lang.core.psi.RsRetExpr
import org.ixbetec.lang.core.psi.RsValueArgumentList
import org.ixbetec.lang.core.psi.ext.RsElement
import org.ixbetec.lang.core.psi.ext.containingFunction
import org.ixbetec.lang.core.psi.ext.expandedTailExpr
import org.ixbetec.lang.core.psi.ext.isAssignBinaryExpr
import org.ixbetec.lang.core.psi.ext.qualifier

/**
 * An element which anchors the binding in the router context.
 * If the anchor is RsLetDecl - the provider will search corresponding routes through the let declaration.
 * If the anchor is RsFunction - the provider will search corresponding routes through the function's exit points.
 */
internal sealed interface RouterContextAnchor {

  val anchor: RsElement
  data class LetBinding(val decl: RsLetDecl) : RouterContextAnchor {
    override val anchor: RsElement
      get() = decl
  }

  data class Return(val function: RsFunction) : RouterContextAnchor {
    override val anchor: RsElement
      get() = function
  }

  data class DirectNestCall(val rsMethodCall: RsMethodCall) : RouterContextAnchor {
    override val anchor: RsElement
      get() = rsMethodCall
  }

  companion object {
    /**
     * Returns null when the call's value is not bound by a let, returned, passed as a method
     * argument, or assigned to a local.
     */
    fun fromCallExpr(call: RsExpr): RouterContextAnchor? {
      // Go up to some top level call.
      var topLevelCall: PsiElement = call
      while (true) {
        val context = topLevelCall.context
        // Climbs through chained calls and parentheses so the whole builder chain is judged as one
        // expression.
        if (context is RsMethodCallExpr || context is RsParenExpr || context is RsMethodCall) {
          topLevelCall = context as RsElement
          continue
        } else if (context is RsExprStmt) {
          val block = context.context as? RsBlock
          // A tail expression of a block is an implicit return only when it is among the
          // function's exit points.
          if (block?.expandedTailExpr == topLevelCall) {
            val function = context.containingFunction ?: return null
            var foundOurElement = false
            // Implicit return. Check that the expression is an ExitPoint.TailExpr or ExitPoint.DivergingExpr
            ExitPoint.process(function) { exitPoint ->
              when (exitPoint) {
                is ExitPoint.TryExpr, is ExitPoint.InvalidTailStatement -> {}
                is ExitPoint.Return -> {}
                is ExitPoint.TailExpr -> if (exitPoint.e == topLevelCall) {
                  foundOurElement = true
                }
                is ExitPoint.DivergingExpr -> if (exitPoint.e == topLevelCall) {
                  foundOurElement = true
                }
              }
            }
            // Reached only when the call is the function's tail or diverging exit point.
            if (foundOurElement) return RouterContextAnchor.Return(function)
            // The block where the call is in tail position, but we couldn't find our element in exit points.
            // Go up and search through this expr context.
            topLevelCall = block.context as? RsBlockExpr ?: return null
            var context = topLevelCall.context
            // Keeps climbing while each block expression is itself the tail of an outer block,
            // e.g. nested braces around the call.
            while (context is RsExprStmt) {
              val localBlock = context.context as? RsBlock ?: break
              if (localBlock.expandedTailExpr == topLevelCall) {
                // Go up one more as well
                topLevelCall = localBlock.context as? RsBlockExpr ?: break
                context = topLevelCall.context
              } else break
            }
          }
        }

        return when (val context = topLevelCall.context) {
          is RsLetDecl -> LetBinding(context)

          is RsValueArgumentList -> {
            // method call argument
            val parentCall = context.context as? RsMethodCall ?: return null
            // Passed as an argument, so routes are found through the enclosing method call, such
            // as a nest.
            DirectNestCall(parentCall)
          }
          is RsRetExpr -> {
            val function = context.containingFunction ?: return null
            Return(function)
          }

          is RsBinaryExpr -> {
            // Only plain assignments with the chain on the right count; a compound or left-side
            // position gives null.
            if (context.right == topLevelCall && context.isAssignBinaryExpr) {
              val left = context.left as? RsPathExpr ?: return null
              val path = left.path
              // Qualified paths cannot name a local variable, so they are not followed.
              if (path.qualifier != null) return null
              val resolvedDeclaration = path.reference?.resolve() as? RsPatBinding ?: return null
              // Anchors at the let that declared the assigned variable, so later assignments share
              // that binding's anchor.
              val letDecl = PsiTreeUtil.getContextOfType(resolvedDeclaration, RsLetDecl::class.java, true) ?: return null
              LetBinding(letDecl)
            } else {
              null
            }
          }

          else -> null
        }
      }
    }
  }
}
