// Stand-in for the Rust language engine: a plain lexer and token-tree reader.
package org.ixbetec.lang.core.psi

/** One token of Rust text: its kind, its range and its text. */
data class RsToken(val kind: Kind, val start: Int, val end: Int, val text: String) {
    enum class Kind { IDENT, LIFETIME, LITERAL, PUNCT }
}

/** A token or a bracketed group of token trees. */
sealed class RsTokenTree {
    abstract val start: Int
    abstract val end: Int

    data class Leaf(val token: RsToken) : RsTokenTree() {
        override val start get() = token.start
        override val end get() = token.end
    }

    data class Group(val open: RsToken, val children: List<RsTokenTree>, val close: RsToken?) : RsTokenTree() {
        override val start get() = open.start
        override val end get() = close?.end ?: children.lastOrNull()?.end ?: open.end
        val delimiter: Char get() = open.text[0]
    }
}

object RsLexer {
    private val MULTI_PUNCT = listOf("=>", "::", "->", "..=", "...", "..", "==", "!=", "<=", ">=", "&&", "||", "+=", "-=")

    /** Splits text into tokens, skipping whitespace and comments. */
    fun tokenize(text: CharSequence, base: Int = 0): List<RsToken> {
        val tokens = mutableListOf<RsToken>()
        var i = 0
        fun add(kind: RsToken.Kind, end: Int) {
            tokens += RsToken(kind, base + i, base + end, text.substring(i, end))
            i = end
        }
        while (i < text.length) {
            val c = text[i]
            when {
                c.isWhitespace() -> i++
                text.startsWith("//", i) -> { while (i < text.length && text[i] != '\n') i++ }
                text.startsWith("/*", i) -> { val e = text.indexOf("*/", i + 2); i = if (e < 0) text.length else e + 2 }
                c.isLetter() || c == '_' -> {
                    var e = i + 1
                    while (e < text.length && (text[e].isLetterOrDigit() || text[e] == '_')) e++
                    add(RsToken.Kind.IDENT, e)
                }
                c.isDigit() -> {
                    var e = i + 1
                    while (e < text.length && (text[e].isLetterOrDigit() || text[e] == '_' ||
                                (text[e] == '.' && e + 1 < text.length && text[e + 1].isDigit()))) e++
                    add(RsToken.Kind.LITERAL, e)
                }
                c == '"' -> {
                    var e = i + 1
                    while (e < text.length && text[e] != '"') e += if (text[e] == '\\') 2 else 1
                    add(RsToken.Kind.LITERAL, minOf(e + 1, text.length))
                }
                c == '\'' -> {
                    // A char literal closes within a few characters; otherwise it is a lifetime.
                    val close = if (i + 2 < text.length && text[i + 1] == '\\') text.indexOf('\'', i + 2) else i + 2
                    if (close in (i + 2)..<text.length && text[close] == '\'') add(RsToken.Kind.LITERAL, close + 1)
                    else {
                        var e = i + 1
                        while (e < text.length && (text[e].isLetterOrDigit() || text[e] == '_')) e++
                        add(RsToken.Kind.LIFETIME, e)
                    }
                }
                else -> {
                    val multi = MULTI_PUNCT.firstOrNull { text.startsWith(it, i) }
                    add(RsToken.Kind.PUNCT, i + (multi?.length ?: 1))
                }
            }
        }
        return tokens
    }

    /** Reads tokens into token trees; an unclosed group ends at the end of the tokens. */
    fun trees(tokens: List<RsToken>): List<RsTokenTree> {
        var pos = 0
        fun read(closer: String?): Pair<List<RsTokenTree>, RsToken?> {
            val result = mutableListOf<RsTokenTree>()
            while (pos < tokens.size) {
                val t = tokens[pos++]
                if (t.kind == RsToken.Kind.PUNCT && t.text == closer) return result to t
                val close = when (t.text) { "(" -> ")"; "[" -> "]"; "{" -> "}"; else -> null }
                if (t.kind == RsToken.Kind.PUNCT && close != null) {
                    val (children, closeToken) = read(close)
                    result += RsTokenTree.Group(t, children, closeToken)
                } else {
                    result += RsTokenTree.Leaf(t)
                }
            }
            return result to null
        }
        return read(null).first
    }
}
