package com.intellij.rustrover.webLibraries.reqwest

import com.intellij.microservices.oas.OasComponents
import com.intellij.microservices.oas.OasSchema
import org.ixbetec.ide.inspections.lints.toSnakeCase
import org.ixbetec.lang.utils.escapeRust

private const val DEFAULT_RESPONSE_CODE = "default"
private const val INDENT = "    "

/**
 * Resolves a possibly-`$ref`'d schema. If `type` is null and a `$ref`
 * is present, follows the ref once against `components.schemas`. Returns the
 * inlined or referenced node, or null if neither resolves.
 */
internal fun OasSchema.resolve(components: OasComponents?): OasSchema? {
    // A schema with an explicit type is treated as inline even if it also carries a `$ref`.
    if (type != null) return this
    val ref = reference ?: return null
    // Only the last segment is used, so `#/components/schemas/Pet` looks up `Pet`; refs into other
    // sections resolve against schemas too.
    val name = ref.substringAfterLast('/')
    return components?.schemas?.get(name)
}

/**
 * Accepts exactly three digits starting with 2, so "200" and "204" pass while "2XX" and "default"
 * do not.
 */
internal fun String.isSuccessCode(): Boolean =
    length == 3 && startsWith("2") && all { it.isDigit() }

/**
 * Returns a copy of [operations] with duplicate method names disambiguated. Duplicate
 * `methodName` values are suffixed with an increasing integer (first keeps
 * its name, the second becomes `<name>1`, the third `<name>2`, ...).
 */
internal fun uniqMethodNames(operations: List<OperationModel>): List<OperationModel> {
    // Maps each base name to how many times it has been seen; the stored count is the next suffix.
    val counts = LinkedHashMap<String, Int>()
    return operations.map { op ->
        val base = op.methodName
        val seen = counts[base]
        if (seen == null) {
            counts[base] = 1
            op
        } else {
            counts[base] = seen + 1
            // For three `get` ops this yields `get`, `get1`, `get2`; a suffixed name can still
            // collide with an existing name like `get1`.
            op.copy(methodName = "$base$seen")
        }
    }
}

/**
 * Converts an arbitrary OAS identifier into a lowercase Rust identifier.
 * Replaces unsupported characters with underscores, converts to `snake_case`,
 * and trims leading/trailing underscores; an empty result becomes `value`.
 */
internal fun String.toRustIdent(): String =
    map { if (it.isLetterOrDigit()) it else '_' }
        .joinToString("")
        .toSnakeCase(false)
        .trim('_')
        .ifEmpty { "value" }

/**
 * Escapes both Rust literal syntax and Rust format string delimiters.
 * Use this when rendering user-controlled strings inside a `format!`-style invocation.
 */
internal fun escapeFormatString(s: String): String =
    s.escapeRust()
        .replace("{", "{{")
        .replace("}", "}}")

/**
 * Generates the argument string for body-related builder calls (`.json()`, `.form()`, ...).
 * Returns `body` if [paramType] is already a reference (starts with '&'),
 * otherwise `&body`.
 */
internal fun bodyArg(paramType: String): String =
    if (paramType.startsWith("&")) "body" else "&body"
