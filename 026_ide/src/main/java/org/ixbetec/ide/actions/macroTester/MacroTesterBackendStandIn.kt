// Stand-in for the backend process: answers the macro tester's remote API with a plain macro-by-example expander
// (token trees, $name:fragment bindings, $(...) sep op repetitions), and fires the trigger event for the typed
// command "macro-tester FILE [INPUT]".
package org.ixbetec.ide.actions.macroTester

import com.intellij.host.HostProject
import com.intellij.openapi.util.TextRange
import com.intellij.platform.rpc.topics.sendToClient
import org.ixbetec.common.RsRemoteTopics
import org.ixbetec.lang.core.macros.MacroExpansionContext
import org.ixbetec.lang.core.macros.MappedTextRange
import org.ixbetec.lang.core.macros.RangeMap
import org.ixbetec.lang.core.psi.RsLexer
import org.ixbetec.lang.core.psi.RsToken
import org.ixbetec.lang.core.psi.RsTokenTree
import java.io.PrintStream
import java.nio.file.Files
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object MacroTesterBackendStandIn : MacroTesterControllerRemoteApi {
    private val definitions = ConcurrentHashMap<MacroTesterControllerId, String>()
    private val ids = AtomicInteger()

    /** The typed command: sends the trigger for the first macro_rules of FILE, with the rest of the line as input. */
    @JvmStatic
    fun command(project: HostProject, argument: String, out: PrintStream) {
        val file = argument.substringBefore(' ')
        val input = argument.substringAfter(' ', "").ifEmpty { null }
        val text = Files.readString(java.nio.file.Path.of(project.basePath!!).resolve(file))
        val trees = RsLexer.trees(RsLexer.tokenize(text))
        val start = trees.indices.firstOrNull { (trees[it] as? RsTokenTree.Leaf)?.token?.text == "macro_rules" }
            ?: run { out.println("no macro_rules in $file"); return }
        val body = trees.getOrNull(start + 3) ?: run { out.println("no macro body in $file"); return }
        val id = MacroTesterControllerId(ids.incrementAndGet())
        val definition = text.substring(trees[start].start, body.end)
        definitions[id] = definition
        RsRemoteTopics.MACRO_TESTER_TRIGGERED_EVENT.sendToClient(project, MacroTesterTriggerEvent(definition, id, null, null, input))
        out.println("macro tester triggered for ${(trees[start + 2] as? RsTokenTree.Leaf)?.token?.text} (controller ${id.id})")
    }

    override suspend fun updateMacroDefinition(id: MacroTesterControllerId, macroDefinitionText: String) {
        definitions[id] = macroDefinitionText
    }

    override suspend fun dispose(id: MacroTesterControllerId) {
        definitions.remove(id)
    }

    override suspend fun computeMacroExpansion(
        id: MacroTesterControllerId,
        input: String,
        context: MacroExpansionContext,
        caseIndex: Int?,
    ): ExpansionComputationResult? {
        val definition = definitions[id] ?: return null
        return expand(definition, input, context, caseIndex)
    }

    private class Case(val pattern: RsTokenTree.Group, val body: RsTokenTree.Group)

    private class Fragment(val start: Int, val end: Int, val text: String, val bindingOffset: Int)

    private sealed class Bound {
        class One(val fragment: Fragment) : Bound()
        class Many(val items: List<Map<String, Bound>>) : Bound()
    }

    private class NoMatch(val at: Int) : Exception(null, null, false, false)

    fun expand(definition: String, input: String, context: MacroExpansionContext, caseIndex: Int?): ExpansionComputationResult {
        val trees = RsLexer.trees(RsLexer.tokenize(definition))
        val body = trees.filterIsInstance<RsTokenTree.Group>().firstOrNull()?.children.orEmpty()
        val cases = (body.indices step 1).mapNotNull { i ->
            val p = body[i] as? RsTokenTree.Group ?: return@mapNotNull null
            val arrow = body.getOrNull(i + 1) as? RsTokenTree.Leaf
            val b = body.getOrNull(i + 2) as? RsTokenTree.Group
            if (arrow?.token?.text == "=>" && b != null) Case(p, b) else null
        }
        val inputTrees = RsLexer.trees(RsLexer.tokenize(input))
        val tried = if (caseIndex != null) listOfNotNull(cases.getOrNull(caseIndex)?.let { caseIndex to it })
        else cases.withIndex().map { it.index to it.value }
        var furthest = 0
        // The furthest point a repetition got to before it stopped, which may lie past where the case failed.
        val far = intArrayOf(0)
        for ((index, case) in tried) {
            val bindings = try {
                val map = HashMap<String, Bound>()
                val end = matchSeq(case.pattern.children, inputTrees, 0, map, input, far)
                if (end != inputTrees.size) throw NoMatch(inputTrees[end].start)
                map
            } catch (e: NoMatch) {
                furthest = maxOf(furthest, e.at, far[0])
                continue
            }
            return transcribe(case, bindings, index, definition, context)
        }
        val caseText = caseIndex?.let { cases.getOrNull(it) }?.let { definition.substring(it.pattern.start, it.pattern.end) }
        val token = inputTrees.flatMap { leaves(it) }.firstOrNull { it.start >= furthest }
        val range = token?.let { TextRange(it.start, it.end) } ?: TextRange(input.length, input.length)
        val message = if (token == null) "unexpected end of macro invocation" else "no rules expected the token `${token.text}`"
        return ExpansionComputationResult.Error(MacroExpansionError(range, message), caseIndex, caseText)
    }

    private fun leaves(tree: RsTokenTree): List<RsToken> = when (tree) {
        is RsTokenTree.Leaf -> listOf(tree.token)
        is RsTokenTree.Group -> listOf(tree.open) + tree.children.flatMap { leaves(it) } + listOfNotNull(tree.close)
    }

    private fun RsTokenTree?.punct(): String? = (this as? RsTokenTree.Leaf)?.token?.takeIf { it.kind == RsToken.Kind.PUNCT }?.text

    private fun RsTokenTree?.text(): String? = (this as? RsTokenTree.Leaf)?.token?.text

    private fun isOperator(tree: RsTokenTree?) = tree.punct() in setOf("*", "+", "?")

    /** Matches the pattern trees against the input from pos; returns where the match ends. */
    private fun matchSeq(pattern: List<RsTokenTree>, input: List<RsTokenTree>, start: Int, out: MutableMap<String, Bound>, text: String, far: IntArray): Int {
        var pos = start
        var i = 0
        while (i < pattern.size) {
            val p = pattern[i]
            val next = pattern.getOrNull(i + 1)
            if (p.punct() == "$" && next is RsTokenTree.Leaf && pattern.getOrNull(i + 2).punct() == ":") {
                val fragment = pattern.getOrNull(i + 3).text() ?: "tt"
                val stop = pattern.getOrNull(i + 4)
                val end = matchFragment(fragment, input, pos, stop)
                out[next.token.text] = Bound.One(Fragment(input[pos].start, input[end - 1].end, text.substring(input[pos].start, input[end - 1].end), p.start))
                pos = end
                i += 4
                continue
            }
            if (p.punct() == "$" && next is RsTokenTree.Group) {
                val separator = pattern.getOrNull(i + 2).takeIf { !isOperator(it) }
                val operator = pattern.getOrNull(if (separator == null) i + 2 else i + 3).punct()
                val items = mutableListOf<Map<String, Bound>>()
                while (pos < input.size && !(operator == "?" && items.size == 1)) {
                    // A repetition that does not go on after a separator leaves the separator to what follows.
                    var at = pos
                    if (items.isNotEmpty() && separator != null) {
                        if (input[at].text() != separator.text()) break
                        at++
                    }
                    val item = HashMap<String, Bound>()
                    pos = try { matchSeq(next.children, input, at, item, text, far) } catch (e: NoMatch) { far[0] = maxOf(far[0], e.at); break }
                    items += item
                }
                if (operator == "+" && items.isEmpty()) throw NoMatch(input.getOrNull(pos)?.start ?: text.length)
                for (name in items.flatMap { it.keys }.toSet()) out[name] = Bound.Many(items)
                if (items.isEmpty()) namesIn(next.children).forEach { out[it] = Bound.Many(emptyList()) }
                i += if (separator == null) 3 else 4
                continue
            }
            val actual = input.getOrNull(pos) ?: throw NoMatch(text.length)
            if (p is RsTokenTree.Group) {
                if (actual !is RsTokenTree.Group || actual.delimiter != p.delimiter) throw NoMatch(actual.start)
                val end = matchSeq(p.children, actual.children, 0, out, text, far)
                if (end != actual.children.size) throw NoMatch(actual.children[end].start)
            } else if (actual.text() != p.text()) {
                throw NoMatch(actual.start)
            }
            pos++
            i++
        }
        return pos
    }

    private fun namesIn(pattern: List<RsTokenTree>): List<String> = pattern.indices.mapNotNull { i ->
        if (pattern[i].punct() == "$") pattern.getOrNull(i + 1).text()?.takeIf { pattern.getOrNull(i + 2).punct() == ":" } else null
    } + pattern.filterIsInstance<RsTokenTree.Group>().flatMap { namesIn(it.children) }

    /** A fragment takes one token tree, or for expressions and the like the trees up to the next stop token. */
    private fun matchFragment(fragment: String, input: List<RsTokenTree>, pos: Int, stop: RsTokenTree?): Int {
        val first = input.getOrNull(pos) ?: throw NoMatch(input.lastOrNull()?.end ?: 0)
        when (fragment) {
            "ident" -> if (first.text()?.firstOrNull()?.let { it.isLetter() || it == '_' } != true) throw NoMatch(first.start) else return pos + 1
            "literal" -> if ((first as? RsTokenTree.Leaf)?.token?.kind != RsToken.Kind.LITERAL) throw NoMatch(first.start) else return pos + 1
            "lifetime" -> if ((first as? RsTokenTree.Leaf)?.token?.kind != RsToken.Kind.LIFETIME) throw NoMatch(first.start) else return pos + 1
            "block" -> if ((first as? RsTokenTree.Group)?.delimiter != '{') throw NoMatch(first.start) else return pos + 1
            "tt" -> return pos + 1
        }
        val stops = setOf(",", ";", "=>") + listOfNotNull(stop.text())
        var end = pos
        while (end < input.size && input[end].text() !in stops) end++
        if (end == pos) throw NoMatch(first.start)
        return end
    }

    private fun transcribe(case: Case, bindings: Map<String, Bound>, index: Int, definition: String, context: MacroExpansionContext): ExpansionComputationResult {
        val raw = StringBuilder()
        val ranges = mutableListOf<MappedTextRange>()
        val mappings = mutableListOf<InputToMacroCaseOffset>()
        fun emit(text: String, source: Fragment?) {
            if (raw.isNotEmpty()) raw.append(' ')
            source?.let { ranges += MappedTextRange(it.start, raw.length, it.text.length) }
            raw.append(text)
        }
        fun walk(trees: List<RsTokenTree>, scope: Map<String, Bound>) {
            var i = 0
            while (i < trees.size) {
                val t = trees[i]
                val next = trees.getOrNull(i + 1)
                if (t.punct() == "$" && next is RsTokenTree.Leaf && scope[next.token.text] is Bound.One) {
                    emit((scope[next.token.text] as Bound.One).fragment.text, (scope[next.token.text] as Bound.One).fragment)
                    i += 2
                    continue
                }
                if (t.punct() == "$" && next is RsTokenTree.Group) {
                    val separator = trees.getOrNull(i + 2).takeIf { !isOperator(it) }
                    val used = usedNames(next.children)
                    val items = used.firstNotNullOfOrNull { (scope[it] as? Bound.Many)?.items } ?: emptyList()
                    items.forEachIndexed { n, item ->
                        if (n > 0 && separator != null) emit(separator.text()!!, null)
                        walk(next.children, scope + item)
                    }
                    i += if (separator == null) 3 else 4
                    continue
                }
                when (t) {
                    is RsTokenTree.Leaf -> emit(t.token.text, null)
                    is RsTokenTree.Group -> {
                        emit(t.open.text, null)
                        walk(t.children, scope)
                        t.close?.let { emit(it.text, null) }
                    }
                }
                i++
            }
        }
        walk(case.body.children, bindings)
        fun collect(scope: Map<String, Bound>) {
            for (bound in scope.values) when (bound) {
                is Bound.One -> mappings += InputToMacroCaseOffset(bound.fragment.start, bound.fragment.bindingOffset, bound.fragment.text.length)
                is Bound.Many -> bound.items.forEach { collect(it) }
            }
        }
        collect(bindings)
        // The raw expansion has a space between all tokens; the shown text drops those that Rust style omits.
        val mapper = OffsetMapper()
        val formatted = StringBuilder()
        for ((i, c) in raw.withIndex()) {
            val prev = raw.getOrNull(i - 1)
            val next = raw.getOrNull(i + 1)
            val drop = c == ' ' && (next != null && next in ",;)]." || prev != null && prev in "([." ||
                    next == '!' && raw.getOrNull(i + 2) != '=' || prev == '!' && next != null && next in "([{" ||
                    next == '(' && prev != null && (prev.isLetterOrDigit() || prev == '_') ||
                    raw.startsWith("::", i + 1) || i >= 2 && raw.startsWith("::", i - 2))
            if (drop) mapper.addReplacement(i, 1, 0, skippable = false) else formatted.append(c)
        }
        val suggested = when (raw.toString().substringBefore(' ')) {
            "fn", "struct", "enum", "impl", "trait", "mod", "use", "const", "static", "type", "macro_rules" -> MacroExpansionContext.ITEM
            "let" -> MacroExpansionContext.STMT
            else -> MacroExpansionContext.EXPR
        }.takeIf { it != context && context != MacroExpansionContext.STMT }
        return ExpansionComputationResult.Success(
            formattedText = formatted.toString(),
            translatedErrors = emptyList(),
            rangeMap = RangeMap(ranges),
            composedMapping = mapper,
            inputToMacroCaseMappings = mappings.sortedBy { it.inputOffset },
            suggestedContext = suggested,
            autoMatchedCaseId = index,
            macroCaseText = definition.substring(case.pattern.start, case.pattern.end),
        )
    }

    private fun usedNames(trees: List<RsTokenTree>): List<String> = trees.indices.mapNotNull { i ->
        if (trees[i].punct() == "$") trees.getOrNull(i + 1).text() else null
    } + trees.filterIsInstance<RsTokenTree.Group>().flatMap { usedNames(it.children) }
}
