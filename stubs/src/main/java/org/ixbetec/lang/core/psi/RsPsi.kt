// Stand-in for the Rust language engine: syntax tree types and a plain parser for macro_rules definitions and functions.
package org.ixbetec.lang.core.psi

import com.intellij.host.HostPsiElement
import com.intellij.host.HostPsiFile
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.ixbetec.lang.RsLanguage
import org.ixbetec.lang.core.psi.ext.RsElement
import org.ixbetec.lang.core.psi.ext.RsMacroDefinitionBase

open class RsElementImpl(start: Int, end: Int) : HostPsiElement(start, end), RsElement

/** A single token. */
class RsLeafElement(val token: RsToken) : RsElementImpl(token.start, token.end)

/** A bracketed group of tokens. */
class RsTokenTreeElement(start: Int, end: Int) : RsElementImpl(start, end)


/** `macro_rules! name { cases }`. */
class RsMacro(start: Int, end: Int, override val name: String?) : RsElementImpl(start, end), RsMacroDefinitionBase {
    val macroBody: RsMacroBody? get() = getChildList().filterIsInstance<RsMacroBody>().firstOrNull()
}

class RsMacroBody(start: Int, end: Int) : RsElementImpl(start, end) {
    val macroCaseList: List<RsMacroCase> get() = getChildList().filterIsInstance<RsMacroCase>()
}

/** `(pattern) => {expansion}`. */
class RsMacroCase(start: Int, end: Int) : RsElementImpl(start, end) {
    val macroPattern: RsMacroPattern get() = getChildList().filterIsInstance<RsMacroPattern>().first()
    val macroExpansion: RsMacroExpansion? get() = getChildList().filterIsInstance<RsMacroExpansion>().firstOrNull()
}

class RsMacroPattern(start: Int, end: Int) : RsElementImpl(start, end)

class RsMacroExpansion(start: Int, end: Int) : RsElementImpl(start, end)

/** `$name:fragment` in a pattern. */
class RsMacroBinding(start: Int, end: Int, val name: String, val fragmentSpecifier: String?) : RsElementImpl(start, end)

/** `$( ... ) separator? operator` in a pattern. */
class RsMacroBindingGroup(start: Int, end: Int) : RsElementImpl(start, end)

/** Makes Rust files from text. */
class RsCommonPsiFactory(private val project: Project, private val markGenerated: Boolean = true) {
    fun createFile(text: CharSequence): RsFile = RsFile(project, "DUMMY.rs", text.toString(), null)
}

internal object RsParser {
    fun parseInto(parent: HostPsiElement, trees: List<RsTokenTree>) {
        var i = 0
        while (i < trees.size) {
            val t = trees[i]
            val name = trees.getOrNull(i + 2)
            val body = trees.getOrNull(i + 3)
            if (t.isIdent("macro_rules") && trees.getOrNull(i + 1).isPunct("!") && name is RsTokenTree.Leaf && body is RsTokenTree.Group) {
                val semi = trees.getOrNull(i + 4)?.takeIf { it.isPunct(";") }
                val macro = parent.addChild(RsMacro(t.start, (semi ?: body).end, name.token.text))
                leaves(macro, trees.subList(i, i + 3))
                macroBody(macro, body)
                semi?.let { leaves(macro, listOf(it)) }
                i += if (semi != null) 5 else 4
                continue
            }
            val item = RsItemParser.itemAt(trees, i)
            if (item != null) {
                parent.addChild(item.first)
                i = item.second
                continue
            }
            leaves(parent, listOf(t))
            i++
        }
    }

    private fun macroBody(macro: RsMacro, group: RsTokenTree.Group) {
        val body = macro.addChild(RsMacroBody(group.start, group.end))
        body.addChild(RsLeafElement(group.open))
        val trees = group.children
        var i = 0
        while (i < trees.size) {
            val pattern = trees[i]
            val expansion = trees.getOrNull(i + 2)
            if (pattern is RsTokenTree.Group && trees.getOrNull(i + 1).isPunct("=>") && expansion is RsTokenTree.Group) {
                val semi = trees.getOrNull(i + 3)?.takeIf { it.isPunct(";") }
                val case = body.addChild(RsMacroCase(pattern.start, (semi ?: expansion).end))
                matcher(case.addChild(RsMacroPattern(pattern.start, pattern.end)), listOf(pattern))
                leaves(case, listOf(trees[i + 1]))
                leaves(case.addChild(RsMacroExpansion(expansion.start, expansion.end)), listOf(expansion))
                semi?.let { leaves(case, listOf(it)) }
                i += if (semi != null) 4 else 3
                continue
            }
            leaves(body, listOf(pattern))
            i++
        }
        group.close?.let { body.addChild(RsLeafElement(it)) }
    }

    /** Pattern contents: bindings and repetition groups get their own elements. */
    private fun matcher(parent: HostPsiElement, trees: List<RsTokenTree>) {
        var i = 0
        while (i < trees.size) {
            val t = trees[i]
            val next = trees.getOrNull(i + 1)
            if (t.isPunct("$") && next is RsTokenTree.Leaf && next.token.kind == RsToken.Kind.IDENT) {
                val hasFragment = trees.getOrNull(i + 2).isPunct(":") && trees.getOrNull(i + 3) is RsTokenTree.Leaf
                val last = if (hasFragment) i + 3 else i + 1
                val binding = parent.addChild(RsMacroBinding(t.start, trees[last].end, next.token.text,
                    if (hasFragment) (trees[i + 3] as RsTokenTree.Leaf).token.text else null))
                leaves(binding, trees.subList(i, last + 1))
                i = last + 1
                continue
            }
            if (t.isPunct("$") && next is RsTokenTree.Group && next.delimiter == '(') {
                var last = i + 1
                if (trees.getOrNull(last + 1).isOperator()) last += 1
                else if (trees.getOrNull(last + 2).isOperator()) last += 2
                val group = parent.addChild(RsMacroBindingGroup(t.start, trees[last].end))
                group.addChild(RsLeafElement((t as RsTokenTree.Leaf).token))
                matcher(group, listOf(next))
                leaves(group, trees.subList(i + 2, last + 1))
                i = last + 1
                continue
            }
            if (t is RsTokenTree.Group) {
                val element = parent.addChild(RsTokenTreeElement(t.start, t.end))
                element.addChild(RsLeafElement(t.open))
                matcher(element, t.children)
                t.close?.let { element.addChild(RsLeafElement(it)) }
            } else {
                leaves(parent, listOf(t))
            }
            i++
        }
    }

    private fun leaves(parent: HostPsiElement, trees: List<RsTokenTree>) {
        for (t in trees) {
            when (t) {
                is RsTokenTree.Leaf -> parent.addChild(RsLeafElement(t.token))
                is RsTokenTree.Group -> {
                    val element = parent.addChild(RsTokenTreeElement(t.start, t.end))
                    element.addChild(RsLeafElement(t.open))
                    leaves(element, t.children)
                    t.close?.let { element.addChild(RsLeafElement(it)) }
                }
            }
        }
    }

    private fun RsTokenTree?.isIdent(text: String) = this is RsTokenTree.Leaf && token.kind == RsToken.Kind.IDENT && token.text == text
    private fun RsTokenTree?.isPunct(text: String) = this is RsTokenTree.Leaf && token.kind == RsToken.Kind.PUNCT && token.text == text
    private fun RsTokenTree?.isOperator() = isPunct("*") || isPunct("+") || isPunct("?")
}
