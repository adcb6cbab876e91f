package com.intellij.rustrover.webLibraries.reqwest

/** How the request body is serialized and what Content-Type it carries. */
internal sealed class BodyModel {
    abstract val rustName: String
    abstract val paramType: String
    /** The reqwest builder call on a `RequestBuilder`. */
    abstract val builderCall: String

    /** A default Content-Type header value, or null when none is set. */
    open val contentTypeHeader: String? get() = null

    /**
     * The argument passed to `.json` comes from `bodyArg(paramType)`, so the expression follows
     * the parameter's Rust type.
     */
    data class Json(override val paramType: String) : BodyModel() {
        override val rustName = "body"
        override val builderCall = ".json(${bodyArg(paramType)})"
    }
    data class Form(override val paramType: String) : BodyModel() {
        override val rustName = "body"
        override val builderCall = ".form(${bodyArg(paramType)})"
    }
    /**
     * Raw and Binary fix their Rust parameter type and pass `body` to `.body` unchanged, with no
     * serializer between.
     */
    data object Raw : BodyModel() {
        override val rustName = "body"
        override val paramType = "String"
        override val builderCall = ".body(body)"
    }
    data object Binary : BodyModel() {
        override val rustName = "body"
        override val paramType = "Vec<u8>"
        override val builderCall = ".body(body)"
        /**
         * Only Binary sets a default Content-Type; every other model leaves the header unset.
         */
        override val contentTypeHeader = "application/octet-stream"
    }
}
