// Stand-in for the Rust language engine: kinds of syntax tree elements.
package org.ixbetec.lang.core.psi.ext

/** An element with a name. */
interface RsNamedElement : RsElement {
  val name: String?
}

/** An item: function, struct, constant, module... */
interface RsItemElement : RsElement

interface RsStructOrEnumItemElement : RsItemElement, RsNamedElement

interface RsReferenceElementBase : RsElement {
  val referenceName: String?
}

/** An element that names another: a path, a method call. */
interface RsReferenceElement : RsReferenceElementBase
