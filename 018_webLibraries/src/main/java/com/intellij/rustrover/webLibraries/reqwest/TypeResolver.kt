/*
 * Maps OpenAPI schemas to Rust type strings for generated code. param gives borrowed forms for
 * strings and named structs (&str, &Name), while owned gives owned forms (String, Name). Both go
 * through resolveRef first: names in knownStructs become the struct name, and other references are
 * typed from the component they point at. response repeats that lookup only for referenced schemas
 * and returns null for everything else.
 */
package com.intellij.rustrover.webLibraries.reqwest

import com.intellij.microservices.oas.OasComponents
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaFormat
import com.intellij.microservices.oas.OasSchemaType

internal class TypeResolver(
    val components: OasComponents?,
    private val knownStructs: Set<String>,
) {

    /**
     * Array items always use the owned form, so a string array is Vec<String>, not Vec<&str>.
     */
    fun param(schema: OasSchema?): String {
        if (schema == null) return "&str"
        val resolvedRef = resolveRef(schema)
        if (resolvedRef != null) {
            val (name, resolvedSchema) = resolvedRef
            if (name != null) return "&$name"
            // An unresolvable reference reaches here as null and yields &str.
            return param(resolvedSchema)
        }
        return when (schema.type) {
            null -> "&str"
            OasSchemaType.STRING -> "&str"
            // Only an int32 format gives i32; every other integer format, or none, gives i64.
            OasSchemaType.INTEGER -> if (schema.format == OasSchemaFormat.INT_32) "i32" else "i64"
            OasSchemaType.NUMBER -> if (schema.format == OasSchemaFormat.FLOAT) "f32" else "f64"
            OasSchemaType.BOOLEAN -> "bool"
            OasSchemaType.ARRAY -> "Vec<${owned(schema.items)}>"
            OasSchemaType.OBJECT -> "serde_json::Value"
        }
    }

    fun owned(schema: OasSchema?): String {
        if (schema == null) return "serde_json::Value"
        val resolvedRef = resolveRef(schema)
        if (resolvedRef != null) {
            val (name, resolvedSchema) = resolvedRef
            // An unresolvable reference recurses with null and yields serde_json::Value.
            return name ?: owned(resolvedSchema)
        }
        return when (schema.type) {
            null -> "serde_json::Value"
            OasSchemaType.STRING -> "String"
            OasSchemaType.INTEGER -> if (schema.format == OasSchemaFormat.INT_32) "i32" else "i64"
            OasSchemaType.NUMBER -> if (schema.format == OasSchemaFormat.FLOAT) "f32" else "f64"
            OasSchemaType.BOOLEAN -> "bool"
            OasSchemaType.ARRAY -> "Vec<${owned(schema.items)}>"
            OasSchemaType.OBJECT -> "serde_json::Value"
        }
    }

    fun response(schema: OasSchema): String? {
        val ref = schema.reference ?: return null
        // The stub reference and any schema without a reference give null, so no response type is
        // produced.
        if (ref == "#/components/schemas/__SchemaDefinitionStub") return null
        val refName = ref.substringAfterLast('/')
        if (refName in knownStructs) return refName
        val schemas = components?.schemas
        // Missing components or an unknown name also give null rather than a fallback type.
        val refResolved = schemas?.get(refName) ?: return null
        return owned(refResolved)
    }

    // Known structs resolve to their name; other references to the component schema they point at.
    private fun resolveRef(schema: OasSchema): Pair<String?, OasSchema?>? {
        val ref = schema.reference ?: return null
        // Returning null lets the stub be typed by its own type field, like an inline schema.
        if (ref == "#/components/schemas/__SchemaDefinitionStub") return null
        val refName = ref.substringAfterLast('/')
        if (refName in knownStructs) return refName to null
        val refResolved = components?.schemas?.get(refName)
        // A null schema here means the name was not found, so callers fall back to their
        // null-schema default.
        return null to refResolved
    }
}
