package com.intellij.rustrover.webLibraries.reqwest

import com.intellij.openapi.util.TextRange
import com.intellij.psi.util.PartiallyKnownString
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.StringEntry
import org.ixbetec.cargo.project.workspace.PackageOrigin
import org.ixbetec.ide.annotator.format.FormatContext
import org.ixbetec.ide.annotator.format.FormatParameter
import org.ixbetec.ide.annotator.format.ParameterLookup
import org.ixbetec.ide.annotator.format.ParseContext
import org.ixbetec.ide.annotator.format.buildParameters
import org.ixbetec.ide.annotator.format.getFormatMacroCtx
import org.ixbetec.ide.annotator.format.parseParameters
import org.ixbetec.lang.core.psi.RsConstant
import org.ixbetec.lang.core.psi.RsExpr
import org.ixbetec.lang.core.psi.RsFormatMacroArg
import org.ixbetec.lang.core.psi.RsLetDecl
import org.ixbetec.lang.core.psi.RsLitExpr
import org.ixbetec.lang.core.psi.RsLiteralKind
import org.ixbetec.lang.core.psi.RsMacro
import org.ixbetec.lang.core.psi.RsMacroCall
import org.ixbetec.lang.core.psi.RsMacroExpr
import org.ixbetec.lang.core.psi.RsPatBinding
import org.ixbetec.lang.core.psi.RsPathExpr
import org.ixbetec.lang.core.psi.kind
import org.ixbetec.lang.core.psi.ext.RsElement
import org.ixbetec.lang.core.psi.ext.containingCrate
import org.ixbetec.lang.core.resolve.resolveCapturedFormatArguments

private val FORMAT_MACROS = setOf("format", "format_args")

// A placeholder substitution can itself be `format!("…{}…", other_url_var)`, several levels deep.
private const val MAX_SUBSTITUTION_DEPTH = 3

private fun RsLitExpr.stringLiteralText(): LiteralText? {
    val literal = kind as? RsLiteralKind.String ?: return null
    val valueRange = literal.offsets.value ?: return null
    val value = literal.value ?: return null
    // A literal with escapes has a decoded value shorter than its source range, so offsets could
    // not be mapped back; such literals are rejected.
    if (value.length != valueRange.length) return null
    return LiteralText(value, valueRange)
}

/**
 * The [PartiallyKnownString] of a request URL written directly as a string literal (`"…{}…"`) or as
 * the format string of a `format!`/`format_args!` macro. For the latter, placeholders whose arguments
 * resolve to visible string values are spliced in; the rest stay [StringEntry.Unknown].
 */
internal fun reqwestUrlPks(litExpr: RsLitExpr): PartiallyKnownString? =
    when (litExpr.parent) {
        is RsFormatMacroArg -> buildFormatPks(litExpr, depth = 0)
        else -> {
            // A plain literal has no placeholders, so the whole value is one known entry anchored
            // to the literal.
            val text = litExpr.stringLiteralText() ?: return null
            PartiallyKnownString(listOf(StringEntry.Known(text.value, litExpr, text.valueRange)))
        }
    }

/**
 * The URL argument of a reqwest entry point: a string literal, a `format!`
 * built URL, or — when the URL is a variable — its `let` initializer (a literal or a `format!`) or a
 * `const`. A `format!` nested anywhere in the chain is rendered like [reqwestUrlPks] does.
 */
internal fun reqwestUrlArgumentPks(urlArgument: RsExpr): PartiallyKnownString? =
    when (urlArgument) {
        is RsLitExpr -> reqwestUrlPks(urlArgument)
        is RsMacroExpr -> nestedFormatString(urlArgument.macroCall)?.let(::reqwestUrlPks)
        is RsPathExpr -> evalExpr(urlArgument, depth = 0)
        else -> null
    }

private fun buildFormatPks(formatString: RsLitExpr, depth: Int): PartiallyKnownString? {
    // Depth grows by one for each const, let or argument hop, so cyclic or very long chains stop
    // here and leave the placeholder unknown.
    if (depth > MAX_SUBSTITUTION_DEPTH) return null
    val text = formatString.stringLiteralText() ?: return null
    val (parseCtx, ctx) = parseReqwestFormat(formatString) ?: return null

    /** A parsed-fragment range → a range in [formatString]'s source element. */
    fun toElementRange(span: IntRange): TextRange =
        parseCtx.toSourceRange(span).shiftLeft(parseCtx.offset - text.valueRange.startOffset)

    // Only value placeholders are substituted; width or precision parameters are not URL text.
    // Sorting lets the loop below walk the literal left to right.
    val placeholders = ctx.parameters.filterIsInstance<FormatParameter.Value>()
        .map { toElementRange(it.originalParameter.range) to substitute(it, ctx, formatString, depth) }
        .sortedBy { (range, _) -> range.startOffset }

    val segments = mutableListOf<StringEntry>()
    // The cursor and end are element-relative offsets of the literal's value, excluding the
    // quotes.
    var cursor = text.valueRange.startOffset
    val end = text.valueRange.endOffset
    fun knownChunk(fromInElement: Int, toInElement: Int): StringEntry.Known {
        val value = text.value.substring(
            fromInElement - text.valueRange.startOffset,
            toInElement - text.valueRange.startOffset,
        )
        return StringEntry.Known(value, formatString, TextRange(fromInElement, toInElement))
    }
    for ((placeholderRange, substituted) in placeholders) {
        // Placeholders are sorted by start, so one that overlaps a range already consumed or runs
        // past the literal's value is skipped rather than producing negative or out-of-bounds
        // substrings.
        if (placeholderRange.startOffset < cursor || placeholderRange.endOffset > end) continue
        if (placeholderRange.startOffset > cursor) segments += knownChunk(cursor, placeholderRange.startOffset)
        // Spliced entries come from other literals, so their host and ranges are dropped;
        // otherwise they would point into elements that are not this format string.
        segments += substituted?.segments?.map { it.detachedFromHost() }
            ?: listOf(StringEntry.Unknown(formatString, placeholderRange))
        cursor = placeholderRange.endOffset
    }
    // Text after the last placeholder, or the whole value when there are none, becomes a final
    // known chunk.
    if (cursor < end) segments += knownChunk(cursor, end)
    return PartiallyKnownString(segments)
}

/** Drops the host element and range of a substituted [StringEntry], keeping only its known value. */
private fun StringEntry.detachedFromHost(): StringEntry = when (this) {
    is StringEntry.Known -> StringEntry.Known(value, null, TextRange.EMPTY_RANGE)
    is StringEntry.Unknown -> StringEntry.Unknown(null, TextRange.EMPTY_RANGE)
}

/** The best-known substitution for one `{}`/`{name}`/`{0}` placeholder. */
private fun substitute(
    parameter: FormatParameter.Value,
    ctx: FormatContext,
    formatString: RsLitExpr,
    depth: Int,
): PartiallyKnownString? = when (val lookup = parameter.lookup) {
    is ParameterLookup.Positional -> ctx.arguments.getOrNull(lookup.position)?.expr?.let { evalExpr(it, depth + 1) }
    is ParameterLookup.Named -> {
        val namedArgument = ctx.namedArguments[lookup.name]
        if (namedArgument != null) {
            evalExpr(namedArgument.expr, depth + 1)
        } else {
            // A name with no explicit argument can be an inline captured variable, as in
            // `format!("{host}/x")`, so it is resolved from the surrounding scope.
            val captured = resolveCapturedFormatArguments(formatString, setOf(lookup.name))[lookup.name]
                ?.firstOrNull()
            evalElement(captured, depth + 1)
        }
    }
}

/** A PKS for [expr] if it is a string value we can see: a literal, a const/`let` chained to one, or a nested `format!`. */
private fun evalExpr(expr: RsExpr, depth: Int): PartiallyKnownString? {
    if (depth > MAX_SUBSTITUTION_DEPTH) return null
    return when (expr) {
        is RsLitExpr -> expr.stringLiteralText()?.let {
            PartiallyKnownString(listOf(StringEntry.Known(it.value, expr, it.valueRange)))
        }
        is RsPathExpr -> evalElement(expr.path.reference?.resolve(), depth)
        is RsMacroExpr -> nestedFormatString(expr.macroCall)?.let { buildFormatPks(it, depth) }
        else -> null
    }
}

private fun evalElement(element: RsElement?, depth: Int): PartiallyKnownString? {
    if (depth > MAX_SUBSTITUTION_DEPTH) return null
    return when (element) {
        is RsConstant -> element.expr?.let { evalExpr(it, depth + 1) }
        is RsPatBinding -> PsiTreeUtil.getContextOfType(element, RsLetDecl::class.java, true)
            ?.expr?.let { evalExpr(it, depth + 1) }
        else -> null
    }
}

/** The format-string literal of a nested `format!`/`format_args!` call used as a URL part, or `null`. */
internal fun nestedFormatString(macroCall: RsMacroCall): RsLitExpr? {
    val macro = macroCall.resolveToStdFormatMacro() ?: return null
    val (position, macroArgs) = getFormatMacroCtx(macroCall, macro) ?: return null
    return macroArgs.getOrNull(position)?.expr as? RsLitExpr
}

// Parses [formatString] only when it is the format-string argument of its enclosing std format macro call.
private fun parseReqwestFormat(formatString: RsLitExpr): Pair<ParseContext, FormatContext>? {
    val macroCall = PsiTreeUtil.getContextOfType(formatString, RsMacroCall::class.java, true) ?: return null
    val macro = macroCall.resolveToStdFormatMacro() ?: return null
    val (position, macroArgs) = getFormatMacroCtx(macroCall, macro) ?: return null
    // A literal inside a format macro that is not its format-string argument (for example a plain
    // argument) must not be parsed as a format string.
    if (macroArgs.getOrNull(position)?.expr != formatString) return null
    val parseCtx = parseParameters(formatString) ?: return null
    val ctx = FormatContext(
        parseCtx.buildParameters(),
        macroArgs.drop(position + 1),
        macroCall,
        formatString,
    )
    return parseCtx to ctx
}

private fun RsMacroCall.resolveToStdFormatMacro(): RsMacro? {
    val macro = path.reference?.resolve() as? RsMacro ?: return null
    if (macro.name !in FORMAT_MACROS) return null
    // A user macro named `format` is ignored; only the standard library's macros are known to
    // follow format-string rules.
    if (macro.containingCrate.origin != PackageOrigin.STDLIB) return null
    return macro
}

/**
 * Element-relative ranges of the `{}`/`{name}`/`{0}` placeholders in [formatString].
 */
internal fun reqwestFormatPlaceholderRanges(formatString: RsLitExpr): List<TextRange> {
    // Only literals that are macro format-string arguments can have placeholders; a plain literal
    // yields no ranges.
    if (formatString.parent !is RsFormatMacroArg) return emptyList()
    val text = formatString.stringLiteralText() ?: return emptyList()
    val (parseCtx, _) = parseReqwestFormat(formatString) ?: return emptyList()
    val shift = parseCtx.offset - text.valueRange.startOffset
    return parseCtx.parameters
        .filter { it.innerContent != null }
        .map { parseCtx.toSourceRange(it.range).shiftLeft(shift) }
}
