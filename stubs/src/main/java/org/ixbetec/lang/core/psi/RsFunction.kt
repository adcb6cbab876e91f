// Stand-in for the Rust language engine.
package org.ixbetec.lang.core.psi

import org.ixbetec.lang.core.psi.ext.RsElement

class RsFunction(start: Int, end: Int, override val name: String?) : RsElementImpl(start, end),
    org.ixbetec.lang.core.psi.ext.RsItemElement, org.ixbetec.lang.core.psi.ext.RsNamedElement {
    /** The `pub` keyword, if any. */
    val vis: com.intellij.psi.PsiElement? get() = leaf("pub")

    val fn: com.intellij.psi.PsiElement get() = leaf("fn")!!

    val const: com.intellij.psi.PsiElement? get() = leaf("const")

    /** The name's identifier. */
    val identifier: com.intellij.psi.PsiElement
        get() = getChildList().let { c -> c[c.indexOf(leaf("fn")) + 1] }

    val valueParameters: List<RsValueParameter>
        get() = getChildList().filterIsInstance<RsValueParameterList>().firstOrNull()?.getChildList()?.filterIsInstance<RsValueParameter>().orEmpty()

    /** The type after `->`, if any. */
    val retType: RsTypeReference? get() = getChildList().filterIsInstance<RsTypeReference>().firstOrNull()

    val block: RsBlock? get() = getChildList().filterIsInstance<RsBlock>().firstOrNull()
}

/** `(params)` of a function. */
class RsValueParameterList(start: Int, end: Int) : RsElementImpl(start, end)
