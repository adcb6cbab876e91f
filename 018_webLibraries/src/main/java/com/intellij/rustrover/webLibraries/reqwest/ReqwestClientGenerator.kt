/*
 * Turns an OpenAPI specification into a single Rust source file of async reqwest client functions.
 * generate first collects component object schemas that have properties as known structs. It then
 * builds one OperationModel per path operation, routing parameters, body and responses through a
 * shared TypeResolver and a shared set of reserved struct names, so inline body structs never
 * reuse a name. Method names are then disambiguated, and renderFile emits the imports, a lazily
 * created shared CLIENT static, every struct and one function per operation. The top-level helpers
 * handle schema lookup, identifier conversion and escaping for both the building and rendering
 * steps.
 */
package com.intellij.rustrover.webLibraries.reqwest

import com.intellij.microservices.client.generator.ClientExample
import com.intellij.microservices.client.generator.ClientGenerator
import com.intellij.microservices.oas.OasComponents
import com.intellij.microservices.oas.OasOperation
import com.intellij.microservices.oas.OasParameterIn
import com.intellij.microservices.oas.OasSchema
import com.intellij.microservices.oas.OasSchemaType
import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.openapi.project.Project
import com.intellij.rustrover.webLibraries.RsWebLibrariesBundle
import org.ixbetec.ide.inspections.lints.toCamelCase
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
    if (type != null) return this
    val ref = reference ?: return null
    val name = ref.substringAfterLast('/')
    return components?.schemas?.get(name)
}

/**
 * Accepts only concrete three-digit 2xx codes: "200" and "204" pass, while "2XX" fails the digit
 * check and "default" fails the length check.
 */
internal fun String.isSuccessCode(): Boolean =
    length == 3 && startsWith("2") && all { it.isDigit() }

/**
 * Returns a copy of [operations] with duplicate method names disambiguated. Duplicate
 * `methodName` values are suffixed with an increasing integer (first keeps
 * its name, the second becomes `<name>1`, the third `<name>2`, ...).
 */
internal fun uniqMethodNames(operations: List<OperationModel>): List<OperationModel> {
    val counts = LinkedHashMap<String, Int>()
    return operations.map { op ->
        val base = op.methodName
        // The map stores how many times a name has been seen, and that count doubles as the next
        // suffix: three "get_pet" entries become get_pet, get_pet1 and get_pet2.
        val seen = counts[base]
        if (seen == null) {
            counts[base] = 1
            op
        } else {
            counts[base] = seen + 1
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
        .let { if (it in RUST_KEYWORDS) "${it}_" else it }

/**
 * These words are checked after snake-casing, so an identifier such as "type" is emitted as
 * "type_" rather than as a keyword.
 */
private val RUST_KEYWORDS = setOf(
    "as", "break", "const", "continue", "crate", "else", "enum", "extern", "false", "fn", "for", "if",
    "impl", "in", "let", "loop", "match", "mod", "move", "mut", "pub", "ref", "return", "self", "static",
    "struct", "super", "trait", "true", "type", "unsafe", "use", "where", "while", "async", "await", "dyn",
    "abstract", "become", "box", "do", "final", "macro", "override", "priv", "typeof", "unsized",
    "virtual", "yield", "try", "gen",
)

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

/**
 * Generated code expects the reqwest, serde and serde_json crates, because the rendered text
 * references them.
 */
class ReqwestClientGenerator : ClientGenerator {
    override fun getTitle(): String {
        return RsWebLibrariesBundle.message("reqwest.client.generator.title")
    }

    override fun generate(project: Project, openApiSpecification: OpenApiSpecification): ClientExample {
        val components = openApiSpecification.components
        // Only object schemas with at least one property become named structs; any other component
        // schema is left to the TypeResolver to map to a non-struct type.
        val stubbyStructs = components?.schemas.orEmpty()
            .filterValues { it.type == OasSchemaType.OBJECT && it.properties.orEmpty().isNotEmpty() }
        val knownStructs = stubbyStructs.keys
        val resolver = TypeResolver(components, knownStructs)

        // knownStructs can only be non-empty when components and its schemas exist, so both
        // non-null assertions hold whenever this map runs.
        val componentStructs = knownStructs.associateWith { buildStruct(it, components!!.schemas[it]!!, resolver) }
        // Component struct names are reserved first, so inline body or item structs created later
        // get a numeric suffix instead of colliding with them.
        val usedStructNames = componentStructs.keys.toMutableSet()

        val operations = uniqMethodNames(openApiSpecification.paths
            .flatMap { path -> path.operations.map { buildOperation(it, path.absolutePath, resolver, usedStructNames) } })

        // Component structs render before inline ones, and inline ones follow operation order.
        val allStructs = componentStructs.values + operations.flatMap { it.inlineStructs }

        return ClientExample.fromFileExtension(renderFile(allStructs, operations).trimEnd(), "rs")
    }

    private fun buildOperation(
        operation: OasOperation,
        path: String,
        resolver: TypeResolver,
        usedStructNames: MutableSet<String>,
    ): OperationModel {
        // Without an operationId, every operation on the same HTTP method gets the same base name,
        // and only uniqMethodNames tells them apart afterwards.
        val baseName = operation.operationId ?: (operation.method.methodName + "Request")
        val methodName = baseName.toRustIdent()
        // This string is emitted verbatim as the CLIENT builder method in renderOperation, so its
        // spelling decides the generated call.
        val httpMethod = operation.method.methodName

        val pathParams = mutableListOf<RustParam>()
        val queryParams = mutableListOf<RustParam>()
        val headers = mutableListOf<RustParam>()
        val cookies = mutableListOf<RustParam>()
        for (parameter in operation.parameters) {
            val param = RustParam(parameter.name, parameter.name.toRustIdent(), resolver.param(parameter.schema))
            when (parameter.inPlace) {
                OasParameterIn.PATH -> pathParams += param
                OasParameterIn.QUERY -> queryParams += param
                OasParameterIn.HEADER -> headers += param
                OasParameterIn.COOKIE -> cookies += param
            }
        }

        val inlineStructs = mutableListOf<StructDef>()
        // Only the first declared content type of the request body is used; any others are
        // ignored.
        val body = operation.requestBody?.content?.entries
            ?.firstOrNull()
            ?.let { (contentType, schema) -> buildBody(operation, contentType, schema, resolver, inlineStructs, usedStructNames) }

        // Names are reserved in this order: body, path, query, header, cookie. An earlier group
        // keeps the plain identifier, so a path "id" and a query "id" become id and id1.
        val usedParamNames = linkedSetOf<String>()
        if (body != null) usedParamNames += body.rustName
        listOf(pathParams, queryParams, headers, cookies).forEach { group ->
            group.replaceAll { it.copy(rustName = allocateName(usedParamNames, it.rustName)) }
        }

        // Only an application/json response yields a Rust type. The string sort puts digit codes
        // in numeric-looking order and "default" after them.
        val responses = operation.responses.map { response ->
            val successSchema = response.content["application/json"]?.schema
            ResponseModel(
                code = response.code,
                rustType = successSchema?.let { resolver.response(it) },
                description = response.description,
            )
        }.sortedBy { it.code }

        // successResponseType comes from the first 2xx response after sorting, so "200" wins over
        // "201". It is null when no 2xx response exists or that response has no JSON schema.
        return OperationModel(
            methodName = methodName,
            httpMethod = httpMethod,
            path = path,
            pathParams = pathParams,
            queryParams = queryParams,
            headers = headers,
            cookies = cookies,
            body = body,
            responses = responses,
            successResponseType = responses.firstOrNull { it.code.isSuccessCode() }?.rustType,
            inlineStructs = inlineStructs,
        )
    }

    private fun buildBody(
        operation: OasOperation,
        contentType: String,
        schema: OasSchema,
        resolver: TypeResolver,
        inlineStructs: MutableList<StructDef>,
        usedStructNames: MutableSet<String>,
    ): BodyModel? {
        val isStub = schema.reference == "#/components/schemas/__SchemaDefinitionStub"
        // A non-null refName means the body points to a real component schema, so its resolved
        // parameter type is used directly and no inline struct is created.
        val refName = if (isStub) null else resolver.param(schema).takeIf { schema.reference != null }
        val resolved = schema.resolve(resolver.components)

        // Cases are tried in order: stub, reference, inline object, inline array. Any other
        // schema, for example a scalar, yields no body at all.
        fun structuredBody(builderCall: (String) -> BodyModel): BodyModel? = when {
            isStub -> {
                val name = allocateName(usedStructNames, operation.stubStructBaseName())
                inlineStructs += StructDef(name, emptyList(), isStub = true)
                builderCall("&$name")
            }
            refName != null -> builderCall(refName)
            // Unlike the component filter in generate, an inline object becomes a struct even when
            // it has no properties.
            resolved != null && resolved.type == OasSchemaType.OBJECT -> {
                val name = allocateName(usedStructNames, operation.inlineStructBaseName())
                inlineStructs += buildStruct(name, resolved, resolver)
                builderCall("&$name")
            }
            resolved != null && resolved.type == OasSchemaType.ARRAY -> {
                val item = operation.arrayItemType(resolved.items, resolver, inlineStructs, usedStructNames)
                builderCall("Vec<$item>")
            }
            else -> null
        }

        // Matching is case-insensitive but exact, so a value with parameters such as
        // "application/json; charset=utf-8" falls through to Raw.
        return when (contentType.lowercase()) {
            "application/json" -> structuredBody { BodyModel.Json(it) }
            "application/x-www-form-urlencoded" -> structuredBody { BodyModel.Form(it) }
            "application/octet-stream" -> BodyModel.Binary
            else -> BodyModel.Raw
        }
    }

    private fun OasOperation.arrayItemType(
        items: OasSchema?,
        resolver: TypeResolver,
        inlineStructs: MutableList<StructDef>,
        usedStructNames: MutableSet<String>,
    ): String {
        // Missing items and the stub reference both end in the placeholder struct at the bottom.
        if (items != null && items.reference != "#/components/schemas/__SchemaDefinitionStub") {
            if (items.reference != null) return resolver.owned(items)
            val resolved = items.resolve(resolver.components)
            // Only an inline object with properties gets its own struct, named from
            // inlineStructBaseName plus "Item"; any other item schema is mapped by the resolver.
            if (resolved != null && resolved.type == OasSchemaType.OBJECT && resolved.properties.orEmpty().isNotEmpty()) {
                val name = allocateName(usedStructNames, inlineStructBaseName() + "Item")
                inlineStructs += buildStruct(name, resolved, resolver)
                return name
            }
            return resolver.owned(items)
        }
        val stub = allocateName(usedStructNames, stubStructBaseName() + "Item")
        inlineStructs += StructDef(stub, emptyList(), isStub = true)
        return stub
    }

    private fun OasOperation.stubStructBaseName(): String =
        (operationId ?: method.methodName).toCamelCase() + "Body"

    private fun OasOperation.inlineStructBaseName(): String =
        ((operationId ?: (method.methodName + "Body")).toCamelCase()) + "Request"

    // Reserves base, or base with the first free numeric suffix, in the used set
    private fun allocateName(used: MutableSet<String>, base: String): String {
        // Set.add returns false when the name is already present, so the test and the reservation
        // happen in one step; with "Foo" and "Foo1" taken, the loop returns "Foo2".
        if (used.add(base)) return base
        var index = 1
        while (true) {
            val candidate = base + index
            if (used.add(candidate)) return candidate
            index++
        }
    }

    /**
     * Fields keep the schema's property order, and originalName is kept so renderStruct can add a
     * serde rename when the Rust name differs.
     */
    private fun buildStruct(name: String, schema: OasSchema, resolver: TypeResolver): StructDef =
        StructDef(
            name = name,
            fields = schema.properties.orEmpty().map { prop ->
                StructField(
                    rustName = prop.name.toRustIdent(),
                    rustType = resolver.owned(prop.schema),
                    originalName = prop.name,
                )
            },
        )

    private fun renderFile(structs: List<StructDef>, operations: List<OperationModel>): String = buildString {
        append("use std::sync::LazyLock;").append('\n')
        if (structs.isNotEmpty()) {
            // The serde import is written only when at least one struct will be rendered, so
            // unused-import warnings are avoided.
            append("use serde::{Deserialize, Serialize};").append('\n')
        }
        append('\n')
        // Every generated function sends through this one client, created on first use.
        append("static CLIENT: LazyLock<reqwest::Client> = LazyLock::new(reqwest::Client::new);").append('\n')
        for (struct in structs) {
            append('\n')
            append(renderStruct(struct))
        }
        for (operation in operations) {
            append('\n')
            append(renderOperation(operation))
        }
    }

    private fun renderStruct(struct: StructDef): String = buildString {
        append("#[derive(Serialize, Deserialize)]").append('\n')
        append("struct ${struct.name} {").append('\n')
        if (struct.isStub) {
            append("    // TODO").append('\n')
        } else {
            for (field in struct.fields) {
                if (field.originalName != field.rustName) {
                    append("    #[serde(rename = \"${field.originalName}\")]").append('\n')
                }
                append("    ${field.rustName}: ${field.rustType},").append('\n')
            }
        }
        append("}").append('\n')
    }

    private fun renderOperation(operation: OperationModel): String = buildString {
        val singleIndent = "    "
        // Without a typed success response, the function hands back the raw reqwest::Response.
        val returnType = operation.successResponseType ?: "reqwest::Response"

        // Signature order matches the name-reservation order in buildOperation, with the body
        // parameter always last.
        val headerParams = (operation.pathParams + operation.queryParams + operation.headers + operation.cookies)
            .map { "${it.rustName}: ${it.rustType}" }
        val signatureParams = headerParams + listOfNotNull(operation.body?.let { "${it.rustName}: ${it.paramType}" })
        if (signatureParams.isEmpty()) {
            append("async fn ${operation.methodName}() -> reqwest::Result<$returnType> {").append('\n')
        } else {
            append("async fn ${operation.methodName}(").append('\n')
            for (parameter in signatureParams) append("$singleIndent$parameter,").append('\n')
            append(") -> reqwest::Result<$returnType> {").append('\n')
        }

        val successCode = operation.responses.firstOrNull { it.code.isSuccessCode() }?.code
        // With exactly one response, and that one a 2xx, a straight builder chain is emitted, and
        // error_for_status turns any 4xx or 5xx into an Err. Otherwise the function matches on the
        // status code.
        val onlySuccess = operation.responses.size == 1 && successCode != null
        if (onlySuccess) {
            append("${singleIndent}CLIENT").append('\n')
            append("${singleIndent.repeat(2)}.${operation.httpMethod}(${operation.buildUrlExpression()})").append('\n')
            appendBuilderChain(this, operation)
            append("${singleIndent.repeat(2)}.send()").append('\n')
            append("${singleIndent.repeat(2)}.await?").append('\n')
            if (operation.successResponseType != null) {
                append("${singleIndent.repeat(2)}.error_for_status()?").append('\n')
                append("${singleIndent.repeat(2)}.json::<${operation.successResponseType}>()").append('\n')
                append("${singleIndent.repeat(2)}.await").append('\n')
            } else {
                append("${singleIndent.repeat(2)}.error_for_status()").append('\n')
            }
        } else {
            append("${singleIndent}let response = CLIENT").append('\n')
            append("${singleIndent.repeat(2)}.${operation.httpMethod}(${operation.buildUrlExpression()})").append('\n')
            appendBuilderChain(this, operation)
            append("${singleIndent.repeat(2)}.send()").append('\n')
            append("${singleIndent.repeat(2)}.await?;").append('\n')
            append("${singleIndent}match response.status().as_u16() {").append('\n')
            val defaultResponse = operation.responses.firstOrNull { it.code == "default" }
            for (response in operation.responses) {
                if (response.code == "default") continue
                val arm = if (response.code == successCode) successArm(operation.successResponseType) else todoArm(response)
                append("${singleIndent.repeat(2)}${response.code} => $arm,").append('\n')
            }
            val fallback = defaultResponse?.let { todoArm(it) } ?: "todo!(\"unexpected status code\")"
            append("${singleIndent.repeat(2)}_ => $fallback,").append('\n')
            append("${singleIndent}}").append('\n')
        }
        append("}").append('\n')
    }

    /**
     * Builder calls are emitted in a fixed order: query, individual headers, a combined Cookie
     * header, Content-Type, then the body call.
     */
    private fun appendBuilderChain(out: StringBuilder, operation: OperationModel): Unit = with(out) {
        val indent = "    ".repeat(2)
        if (operation.queryParams.isNotEmpty()) {
            append("$indent.query(&[").append('\n')
            for (q in operation.queryParams) {
                append("${indent}    (\"${q.httpName}\", ${queryValueExpr(q)}),").append('\n')
            }
            append("$indent])").append('\n')
        }
        for (h in operation.headers) {
            append("$indent.header(\"${h.httpName}\", ${h.rustName})").append('\n')
        }
        if (operation.cookies.isNotEmpty()) {
            // All cookies are folded into one header: cookies session and theme produce
            // format!("session={}; theme={}", session, theme).
            val format = operation.cookies.joinToString("; ") { "${it.httpName}={}" }
            val args = operation.cookies.joinToString(", ") { it.rustName }
            append("$indent.header(\"Cookie\", format!(\"$format\", $args))").append('\n')
        }
        // The Content-Type header is written only when the body model supplies one.
        operation.body?.contentTypeHeader?.let { contentType ->
            append("$indent.header(\"Content-Type\", \"$contentType\")").append('\n')
        }
        operation.body?.let { body -> append("$indent${body.builderCall}").append('\n') }
    }

    private fun OperationModel.buildUrlExpression(): String {
        val base = "http://localhost"
        // A leading slash is added when missing, so the path always joins cleanly onto the
        // localhost base.
        val path = if (this.path.startsWith("/")) this.path else "/${this.path}"
        var formatSpec = path
        val args = mutableListOf<Pair<Int, String>>()
        // Only path parameters whose "{name}" placeholder appears in the path are substituted; the
        // rest stay in the signature but do not affect the URL.
        for (p in pathParams) {
            val ph = "{${p.httpName}}"
            if (formatSpec.contains(ph)) {
                formatSpec = formatSpec.replace(ph, "{}")
                // Positions are taken from the unmodified path, so sorting restores URL order.
                // "/users/{userId}/posts/{postId}" yields arguments user_id, post_id even if
                // postId was declared first.
                args += path.indexOf(ph) to p.rustName
            }
        }
        return if (args.isEmpty()) "\"$base$formatSpec\""
        else "&format!(\"$base$formatSpec\", ${args.sortedBy { it.first }.joinToString(", ") { it.second }})"
    }

    /**
     * Listed primitive types are formatted with to_string; any other type is sent as its
     * serde_json text, or an empty string if serialization fails.
     */
    private fun queryValueExpr(param: RustParam): String = when (param.rustType) {
        "&str", "bool", "i32", "i64", "f32", "f64" ->
            "${param.rustName}.to_string()"
        else -> "serde_json::to_string(&${param.rustName}).unwrap_or_default()"
    }

    private fun successArm(successResponseType: String?): String =
        if (successResponseType == null) "Ok(response)"
        else "response.json::<$successResponseType>().await"

    private fun todoArm(response: ResponseModel): String {
        val description = response.description?.takeIf { it.isNotBlank() }
        val text = if (description == null) "Handle ${response.code}"
        else "Handle ${response.code}: ${escapeFormatString(description)}"
        return "todo!(\"$text\")"
    }
}
