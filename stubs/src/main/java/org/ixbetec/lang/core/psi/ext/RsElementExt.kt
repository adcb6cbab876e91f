// Stand-in for the Rust language engine: helpers on syntax tree elements.
@file:JvmName("RsElementExt")
package org.ixbetec.lang.core.psi.ext

import com.intellij.host.HostPsiElement
import com.intellij.psi.PsiElement
import org.ixbetec.lang.core.crate.Crate
import org.ixbetec.lang.core.psi.RsBinaryExpr
import org.ixbetec.lang.core.psi.RsBlock
import org.ixbetec.lang.core.psi.RsExpr
import org.ixbetec.lang.core.psi.RsExprStmt
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.RsImplItem
import org.ixbetec.lang.core.psi.RsLeafElement
import org.ixbetec.lang.core.psi.RsLitExpr
import org.ixbetec.lang.core.psi.RsLiteralKind
import org.ixbetec.lang.core.psi.RsMethodCall
import org.ixbetec.lang.core.psi.RsMethodCallExpr
import org.ixbetec.lang.core.psi.RsNamedFieldDeclImpl
import org.ixbetec.lang.core.psi.RsNamedFieldDecl
import org.ixbetec.lang.core.psi.RsOuterAttr
import org.ixbetec.lang.core.psi.RsPath
import org.ixbetec.lang.core.psi.RsStructItem
import org.ixbetec.lang.core.psi.RsStructItemImpl
import org.ixbetec.lang.core.psi.RsToken
import org.ixbetec.lang.core.psi.RsTokenTreeElement
import org.ixbetec.lang.core.psi.kind
import org.ixbetec.lang.core.resolve.RsResolver
import org.ixbetec.lang.core.types.ty.Ty
import org.ixbetec.lang.core.types.ty.TyAdt
import org.ixbetec.lang.core.types.typeOf

/** The crate of the element's file; a crate of its own for a file outside every package. */
val PsiElement.containingCrate: Crate
  get() = RsResolver.crateOf(this) ?: Crate(project, null, org.ixbetec.cargo.project.workspace.PackageOrigin.WORKSPACE,
    org.ixbetec.cargo.project.workspace.CargoWorkspace.TargetKind.Bin, containingFile.name.removeSuffix(".rs"), null)

val RsFunction.isAsync: Boolean get() = async != null

/** The `async` keyword of a function. */
val RsFunction.async: PsiElement? get() = getChildList().firstOrNull { it is RsLeafElement && it.token.text == "async" }

val RsFunction.isMethod: Boolean
  get() = parent?.parent is RsImplItem &&
    valueParameters.firstOrNull()?.getChildList()?.any { it is RsLeafElement && it.token.text == "self" } == true

/** The trait item a trait impl's method implements; the plain engine reads no traits. */
val RsFunction.superItem: RsFunction? get() = null

/** `crate_name::module::[Type::]name`. */
val RsFunction.qualifiedName: String?
  get() {
    val own = name ?: return null
    var result: String? = null
    RsResolver.walkItems(containingCrate) { path, item -> if (item == this) result = (listOf(containingCrate.presentableName) + path).joinToString("::") }
    return result ?: "${containingCrate.presentableName}::$own"
  }

val PsiElement.containingFunction: RsFunction?
  get() = generateSequence(parent) { it.parent }.firstOrNull { it is RsFunction } as RsFunction?

/** The element and its contexts, outward. */
val PsiElement.contexts: Sequence<PsiElement> get() = generateSequence(this) { it.context }

/** The plain engine expands no macros: every element exists after expansion. */
val PsiElement.existsAfterExpansion: Boolean get() = true

/** True inside an item marked `#[cfg(test)]`. */
val PsiElement.isUnderCfgTest: Boolean
  get() = generateSequence(this) { it.parent }.any { e ->
    (e as? HostPsiElement)?.getChildList()?.any { it is RsOuterAttr && it.text.replace(" ", "") == "#[cfg(test)]" } == true
  }

val RsStructItem.expandedFields: List<RsNamedFieldDecl> get() = (this as? RsStructItemImpl)?.namedFields.orEmpty()

val RsNamedFieldDecl.name: String? get() = (this as? RsNamedElement)?.name

/** The field's type, with the struct's type parameters of [owner] put in. */
fun RsNamedFieldDecl.ty(owner: Ty?): Ty = (this as? RsNamedFieldDeclImpl)?.typeReference?.let { typeOf(it) } ?: org.ixbetec.lang.core.types.ty.TyUnknown

/** An attribute's meta item: `name`, `name = value` or `name(args)`. */
class RsMetaItem(val name: String?, val value: String?, val metaItemArgsList: List<RsMetaItem>)

class QueryAttributes(private val attrs: List<RsMetaItem>) {
  fun attrsByName(name: String): Sequence<RsMetaItem> = attrs.asSequence().filter { it.name == name }
}

val RsElement.queryAttributes: QueryAttributes
  get() = QueryAttributes((this as? HostPsiElement)?.getChildList().orEmpty().filterIsInstance<RsOuterAttr>().mapNotNull { attr ->
    (attr.getChildList().getOrNull(1) as? RsTokenTreeElement)?.let { metaItems(it.getChildList().drop(1).dropLast(1)).firstOrNull() }
  })

private fun metaItems(elements: List<HostPsiElement>): List<RsMetaItem> {
  val result = mutableListOf<RsMetaItem>()
  var i = 0
  while (i < elements.size) {
    val name = (elements[i] as? RsLeafElement)?.token?.takeIf { it.kind == RsToken.Kind.IDENT }?.text
    if (name == null) { i++; continue }
    val next = elements.getOrNull(i + 1)
    when {
      next is RsLeafElement && next.token.text == "=" -> {
        val lit = (elements.getOrNull(i + 2) as? RsLeafElement)?.token?.text
        result += RsMetaItem(name, lit?.removeSurrounding("\""), emptyList()); i += 3
      }
      next is RsTokenTreeElement -> { result += RsMetaItem(name, null, metaItems(next.getChildList().drop(1).dropLast(1))); i += 2 }
      else -> { result += RsMetaItem(name, null, emptyList()); i++ }
    }
  }
  return result
}

val RsMethodCall.receiver: RsExpr get() = (parent as RsMethodCallExpr).expr

/** The block's tail expression: the last statement, when it has no semicolon. */
val RsBlock.expandedTailExpr: RsExpr?
  get() = getChildList().filter { it !is RsLeafElement }.lastOrNull()?.let { it as? RsExprStmt }?.takeIf { it.semicolon == null }?.expr

val RsBinaryExpr.isAssignBinaryExpr: Boolean get() = operator == "="

/** The path before the last segment, as text; null for a one-segment path. */
val RsPath.qualifier: String? get() = segments.takeIf { it.size > 1 }?.dropLast(1)?.joinToString("::")

/** The value of a string literal. */
val RsLitExpr.stringValue: String? get() = (kind as? RsLiteralKind.String)?.value
