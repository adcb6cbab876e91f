// Stand-in for the Rust language engine: types.
package org.ixbetec.lang.core.types.ty

import org.ixbetec.lang.core.psi.ext.RsElement
import org.ixbetec.lang.core.psi.ext.RsStructOrEnumItemElement

abstract class Ty

object TyUnknown : Ty() {
  override fun toString(): String = "?"
}

/** A type written as a path that resolves to no struct or enum, such as a type parameter or a std type. */
class TyNamed(val name: String, val typeArguments: List<Ty>) : Ty() {
  override fun toString(): String = name + if (typeArguments.isEmpty()) "" else typeArguments.joinToString(", ", "<", ">")
}

class TyReference(val referenced: Ty, val mutable: Boolean) : Ty() {
  override fun toString(): String = (if (mutable) "&mut " else "&") + referenced
}

/** A struct or enum with its type arguments. */
class TyAdt(val item: RsStructOrEnumItemElement, val typeArguments: List<Ty>) : Ty() {
  override fun toString(): String = (item.name ?: "?") + if (typeArguments.isEmpty()) "" else typeArguments.joinToString(", ", "<", ">")
}

abstract class TyFunctionBase(val paramTypes: List<Ty>, val retType: Ty) : Ty()

/** The definition a function type is of. */
class FnDef(val element: RsElement)

/** The type of a function item. */
class TyFnDef(val def: FnDef, paramTypes: List<Ty>, retType: Ty) : TyFunctionBase(paramTypes, retType) {
  override fun toString(): String = "fn(${paramTypes.joinToString(", ")}) -> $retType"
}

/** The type of a closure; [def] is the closure expression. */
class TyClosure(val def: RsElement, paramTypes: List<Ty>, retType: Ty) : TyFunctionBase(paramTypes, retType)
