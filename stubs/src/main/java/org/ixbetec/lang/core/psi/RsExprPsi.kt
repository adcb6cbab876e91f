// Stand-in for the Rust language engine: syntax tree types of items, statements and expressions.
package org.ixbetec.lang.core.psi

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import org.ixbetec.lang.core.psi.ext.RsElement
import org.ixbetec.lang.core.psi.ext.RsItemElement
import org.ixbetec.lang.core.psi.ext.RsNamedElement
import org.ixbetec.lang.core.psi.ext.RsReferenceElement
import org.ixbetec.lang.core.psi.ext.RsStructOrEnumItemElement
import org.ixbetec.lang.core.resolve.RsResolver

/** A reference of Rust code: it resolves to a Rust element. */
interface RsReference : PsiReference {
  override fun resolve(): RsElement?
}

/** The first child element of the type. */
internal inline fun <reified T> RsElementImpl.child(): T? = getChildList().firstOrNull { it is T } as T?

internal inline fun <reified T> RsElementImpl.children(): List<T> = getChildList().filterIsInstance<T>()

/** The leaf with the text among the direct children. */
internal fun RsElementImpl.leaf(text: String): RsLeafElement? =
  getChildList().firstOrNull { it is RsLeafElement && it.token.text == text } as RsLeafElement?

// ---- expressions

abstract class RsExpr(start: Int, end: Int) : RsElementImpl(start, end)

class RsLitExpr(start: Int, end: Int) : RsExpr(start, end)

/** A path such as `a::b::c`: the last segment names, the rest is the qualifier. */
class RsPath(start: Int, end: Int) : RsElementImpl(start, end), RsReferenceElement {
  /** The segments' names, in order. */
  val segments: List<String>
    get() = getChildList().filterIsInstance<RsLeafElement>().filter { it.token.kind == RsToken.Kind.IDENT }.map { it.token.text }

  override val referenceName: String? get() = segments.lastOrNull()

  override fun getReference(): RsReference = RsResolver.PathReference(this)
}

class RsPathExpr(start: Int, end: Int) : RsExpr(start, end) {
  val path: RsPath get() = child<RsPath>()!!
}

class RsValueArgumentList(start: Int, end: Int) : RsElementImpl(start, end) {
  val exprList: List<RsExpr> get() = children()
}

class RsCallExpr(start: Int, end: Int) : RsExpr(start, end) {
  val expr: RsExpr get() = child<RsExpr>()!!
  val valueArgumentList: RsValueArgumentList get() = child<RsValueArgumentList>()!!
}

/** `name(args)` of a method call expression. */
class RsMethodCall(start: Int, end: Int) : RsElementImpl(start, end), RsReferenceElement {
  override val referenceName: String get() = (getChildList().first() as RsLeafElement).token.text
  val valueArgumentList: RsValueArgumentList get() = child<RsValueArgumentList>()!!

  override fun getReference(): RsReference = RsResolver.MethodReference(this)
}

/** `receiver.name(args)`. */
class RsMethodCallExpr(start: Int, end: Int) : RsExpr(start, end) {
  val expr: RsExpr get() = child<RsExpr>()!!
  val receiver: RsExpr get() = expr
  val methodCall: RsMethodCall get() = child<RsMethodCall>()!!
}

/** `receiver.name`, `receiver.await`. */
class RsDotExpr(start: Int, end: Int) : RsExpr(start, end) {
  val expr: RsExpr get() = child<RsExpr>()!!
}

class RsParenExpr(start: Int, end: Int) : RsExpr(start, end) {
  val expr: RsExpr? get() = child<RsExpr>()
}

class RsTryExpr(start: Int, end: Int) : RsExpr(start, end) {
  val expr: RsExpr get() = child<RsExpr>()!!
}

class RsRetExpr(start: Int, end: Int) : RsExpr(start, end) {
  val expr: RsExpr? get() = child<RsExpr>()
}

class RsUnaryExpr(start: Int, end: Int) : RsExpr(start, end) {
  val expr: RsExpr? get() = child<RsExpr>()
}

class RsBinaryExpr(start: Int, end: Int, val operator: String) : RsExpr(start, end) {
  val left: RsExpr get() = children<RsExpr>()[0]
  val right: RsExpr? get() = children<RsExpr>().getOrNull(1)
}

class RsBlockExpr(start: Int, end: Int) : RsExpr(start, end) {
  val block: RsBlock get() = child<RsBlock>()!!
}

/** `|params| body`. */
class RsLambdaExpr(start: Int, end: Int) : RsExpr(start, end) {
  val expr: RsExpr? get() = child<RsExpr>()
}

/** Tokens the plain parser does not know as an expression. */
class RsOtherExpr(start: Int, end: Int) : RsExpr(start, end)

class RsMacroExpr(start: Int, end: Int) : RsExpr(start, end) {
  val macroCall: RsMacroCall get() = child<RsMacroCall>()!!
}

/** `path!(args)`. */
class RsMacroCall(start: Int, end: Int) : RsElementImpl(start, end) {
  val path: RsPath get() = child<RsPath>()!!
  val formatMacroArgument: RsFormatMacroArgument? get() = child<RsFormatMacroArgument>()
}

/** The comma-separated arguments of a macro call. */
class RsFormatMacroArgument(start: Int, end: Int) : RsElementImpl(start, end) {
  val formatMacroArgList: List<RsFormatMacroArg> get() = children()
}

/** One argument of a macro call, `expr` or `name = expr`. */
class RsFormatMacroArg(start: Int, end: Int) : RsElementImpl(start, end) {
  val expr: RsExpr get() = child<RsExpr>()!!
  val name: String?
    get() = getChildList().let { c -> if (c.size >= 3 && (c[1] as? RsLeafElement)?.token?.text == "=") (c[0] as? RsLeafElement)?.token?.text else null }
}

/** An identifier in a macro body. */
class RsMacroBodyIdent(start: Int, end: Int) : RsElementImpl(start, end)

// ---- statements

class RsBlock(start: Int, end: Int) : RsElementImpl(start, end)

class RsExprStmt(start: Int, end: Int) : RsElementImpl(start, end) {
  val expr: RsExpr get() = child<RsExpr>()!!
  val semicolon: PsiElement? get() = leaf(";")
}

class RsPatBinding(start: Int, end: Int, override val name: String) : RsElementImpl(start, end), RsNamedElement

class RsLetDecl(start: Int, end: Int) : RsElementImpl(start, end) {
  val pat: RsPatBinding? get() = child<RsPatBinding>()
  val expr: RsExpr? get() = child<RsExpr>()
}

// ---- items

/** Tokens of a type, such as `Json<CreateUser>`. */
class RsTypeReference(start: Int, end: Int) : RsElementImpl(start, end)

/** `#[name(args)]`. */
class RsOuterAttr(start: Int, end: Int) : RsElementImpl(start, end)

class RsValueParameter(start: Int, end: Int) : RsElementImpl(start, end) {
  val typeReference: RsTypeReference? get() = child<RsTypeReference>()
}

class RsConstantImpl(start: Int, end: Int, override val name: String?) : RsElementImpl(start, end), RsConstant {
  val typeReference: RsTypeReference? get() = child<RsTypeReference>()
  override val expr: RsExpr? get() = child<RsExpr>()
}

class RsNamedFieldDeclImpl(start: Int, end: Int, override val name: String?) : RsElementImpl(start, end), RsNamedFieldDecl, RsNamedElement {
  val typeReference: RsTypeReference? get() = child<RsTypeReference>()
}

class RsStructItemImpl(start: Int, end: Int, override val name: String?) : RsElementImpl(start, end), RsStructItem {
  val namedFields: List<RsNamedFieldDeclImpl> get() = getChildList().flatMap { (it as? RsElementImpl)?.children<RsNamedFieldDeclImpl>().orEmpty() }
}

/** `mod name { items }` or `mod name;`. */
class RsModItemImpl(start: Int, end: Int, override val name: String?) : RsElementImpl(start, end), RsModItem, RsItemElement

/** `impl Type { items }` or `impl Trait for Type { items }`. */
class RsImplItem(start: Int, end: Int) : RsElementImpl(start, end) {
  /** The tokens after `impl` and its generic parameters, up to the members. */
  private val header: List<String>
    get() {
      val tokens = getChildList().takeWhile { it !is RsMembers }.filterIsInstance<RsLeafElement>().map { it.token.text }.drop(1)
      if (tokens.firstOrNull() != "<") return tokens
      var depth = 0
      val end = tokens.indices.first { i -> depth += when (tokens[i]) { "<" -> 1; ">" -> -1; else -> 0 }; depth == 0 }
      return tokens.drop(end + 1)
    }

  /** The name of a path's last segment before its generic arguments. */
  private fun lastName(tokens: List<String>): String? =
    tokens.takeWhile { it != "<" && it != "where" }.lastOrNull { it.first().isLetter() || it.first() == '_' }

  /** The implemented type's name (the last segment of its path). */
  val typeName: String?
    get() = header.let { h -> lastName(if ("for" in h) h.drop(h.indexOf("for") + 1) else h) }

  val traitName: String?
    get() = header.let { h -> if ("for" in h) lastName(h.take(h.indexOf("for"))) else null }

  val members: RsMembers? get() = child<RsMembers>()
}

/** The items of an impl or trait, or of an inline module. */
class RsMembers(start: Int, end: Int) : RsElementImpl(start, end)

/** `use path;`, `use path::{a, b};`. */
class RsUseItem(start: Int, end: Int) : RsElementImpl(start, end) {
  /** The imported paths, each as its segments, with the name it is imported under. */
  val imports: List<Pair<List<String>, String>>
    get() {
      val result = mutableListOf<Pair<List<String>, String>>()
      fun walk(prefix: List<String>, children: List<com.intellij.host.HostPsiElement>) {
        var current = prefix
        var i = 0
        while (i < children.size) {
          val c = children[i]
          when {
            c is RsLeafElement && c.token.kind == RsToken.Kind.IDENT && c.token.text !in setOf("use", "pub", "as", "crate") || c is RsLeafElement && c.token.text == "crate" && current.isEmpty() -> {
              current = current + c.token.text
              val next = children.getOrNull(i + 1) as? RsLeafElement
              if (next?.token?.text == "as") {
                val alias = (children.getOrNull(i + 2) as? RsLeafElement)?.token?.text ?: current.last()
                result += current to alias; current = prefix; i += 3; continue
              }
              if (next == null || next.token.text == "," || next.token.text == ";" || next.token.text == "}") { result += current to current.last(); current = prefix }
            }
            c is RsTokenTreeElement -> { walk(current, c.getChildList()); current = prefix }
          }
          i++
        }
      }
      walk(emptyList(), getChildList())
      return result
    }
}
