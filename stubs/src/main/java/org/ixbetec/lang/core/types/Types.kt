// Stand-in for the Rust language engine: plain type inference from declarations.
@file:JvmName("RsTypes")
package org.ixbetec.lang.core.types

import com.intellij.host.HostPsiElement
import com.intellij.psi.PsiElement
import org.ixbetec.lang.core.psi.RsCallExpr
import org.ixbetec.lang.core.psi.RsConstantImpl
import org.ixbetec.lang.core.psi.RsExpr
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.RsLambdaExpr
import org.ixbetec.lang.core.psi.RsLeafElement
import org.ixbetec.lang.core.psi.RsLetDecl
import org.ixbetec.lang.core.psi.RsMethodCall
import org.ixbetec.lang.core.psi.RsMethodCallExpr
import org.ixbetec.lang.core.psi.RsParenExpr
import org.ixbetec.lang.core.psi.RsPatBinding
import org.ixbetec.lang.core.psi.RsPathExpr
import org.ixbetec.lang.core.psi.RsStructItemImpl
import org.ixbetec.lang.core.psi.RsToken
import org.ixbetec.lang.core.psi.RsTypeReference
import org.ixbetec.lang.core.psi.ext.RsElement
import org.ixbetec.lang.core.psi.ext.RsStructOrEnumItemElement
import org.ixbetec.lang.core.resolve.RsResolver
import org.ixbetec.lang.core.types.ty.FnDef
import org.ixbetec.lang.core.types.ty.Ty
import org.ixbetec.lang.core.types.ty.TyAdt
import org.ixbetec.lang.core.types.ty.TyClosure
import org.ixbetec.lang.core.types.ty.TyFnDef
import org.ixbetec.lang.core.types.ty.TyFunctionBase
import org.ixbetec.lang.core.types.ty.TyNamed
import org.ixbetec.lang.core.types.ty.TyReference
import org.ixbetec.lang.core.types.ty.TyUnknown

/** The type of an expression, as far as declarations tell it. */
val RsExpr.type: Ty
  get() = when (this) {
    is RsPathExpr -> when (val target = path.reference.resolve()) {
      is RsFunction -> fnType(target, null)
      is RsConstantImpl -> target.typeReference?.let { typeOf(it) } ?: TyUnknown
      is RsPatBinding -> (target.parent as? RsLetDecl)?.let { decl -> decl.typeReference()?.let { typeOf(it) } ?: decl.expr?.type } ?: TyUnknown
      is RsStructItemImpl -> TyAdt(target, emptyList())
      else -> TyUnknown
    }
    is RsCallExpr -> (expr.type as? TyFunctionBase)?.retType ?: TyUnknown
    is RsMethodCallExpr -> RsInferenceResult.methodType(methodCall)?.retType ?: TyUnknown
    is RsParenExpr -> expr?.type ?: TyUnknown
    is RsLambdaExpr -> TyClosure(this, emptyList(), expr?.type ?: TyUnknown)
    else -> TyUnknown
  }

private fun RsLetDecl.typeReference(): RsTypeReference? = getChildList().filterIsInstance<RsTypeReference>().firstOrNull()

/** A function's type; a method's first parameter is its receiver, of the impl's type. */
fun fnType(fn: RsFunction, self: Ty?): TyFnDef {
  val selfType = self ?: RsResolver.selfTypeOf(fn)?.let { TyAdt(it, emptyList()) } ?: TyUnknown
  val params = fn.valueParameters.map { p ->
    val idents = p.getChildList().filterIsInstance<RsLeafElement>().map { it.token.text }
    if ("self" in idents && p.typeReference == null) selfType else p.typeReference?.let { typeOf(it, selfType) } ?: TyUnknown
  }
  return TyFnDef(FnDef(fn), params, fn.retType?.let { typeOf(it, selfType) } ?: TyNamed("()", emptyList()))
}

/** The type a type reference names, resolved in its module; `Self` is [self]. */
fun typeOf(ref: RsTypeReference, self: Ty? = null): Ty {
  val tokens = ref.getChildList().flatMap { leaves(it) }.map { it.token }
  var pos = 0
  fun parse(): Ty {
    val t = tokens.getOrNull(pos) ?: return TyUnknown
    if (t.text == "&") {
      pos++
      val mutable = tokens.getOrNull(pos)?.text == "mut"
      if (mutable) pos++
      if (tokens.getOrNull(pos)?.kind == RsToken.Kind.LIFETIME) pos++
      return TyReference(parse(), mutable)
    }
    val segments = mutableListOf<String>()
    while (tokens.getOrNull(pos)?.kind == RsToken.Kind.IDENT) {
      segments += tokens[pos++].text
      if (tokens.getOrNull(pos)?.text == "::") pos++ else break
    }
    if (segments.isEmpty()) { pos++; return TyUnknown }
    val args = mutableListOf<Ty>()
    if (tokens.getOrNull(pos)?.text == "<") {
      pos++
      while (pos < tokens.size && tokens[pos].text != ">") {
        if (tokens[pos].kind == RsToken.Kind.LIFETIME || tokens[pos].text == ",") { pos++; continue }
        args += parse()
      }
      pos++
    }
    if (segments == listOf("Self") && self != null) return self
    val item = RsResolver.resolveSegments(segments, RsResolver.moduleOf(ref))
    return if (item is RsStructOrEnumItemElement) TyAdt(item, args) else TyNamed(segments.joinToString("::"), args)
  }
  return parse()
}

private fun leaves(e: HostPsiElement): List<RsLeafElement> =
  if (e is RsLeafElement) listOf(e) else e.getChildList().flatMap { leaves(it) }

/** Method types of an inference context. */
class RsInferenceResult {
  /** The type of the method a call resolves to, its receiver first. */
  fun getResolvedMethodType(call: RsMethodCall): TyFunctionBase? = methodType(call)

  companion object {
    fun methodType(call: RsMethodCall): TyFunctionBase? {
      val fn = call.reference.resolve() as? RsFunction ?: return null
      val receiver = (call.parent as? RsMethodCallExpr)?.expr?.type
      return fnType(fn, receiver as? TyAdt)
    }
  }
}

/** The inference of the function the element is in. */
val RsElement.inference: RsInferenceResult?
  get() = if (generateSequence(this as PsiElement) { it.parent }.any { it is RsFunction }) RsInferenceResult() else null
