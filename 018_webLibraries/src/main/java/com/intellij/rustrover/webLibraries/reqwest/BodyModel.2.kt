package com.intellij.rustrover.webLibraries.reqwest

/**
 * Each variant maps a request body to the Rust parameter type and the reqwest builder call that
 * attaches it; every variant names that parameter `body`.
 */
internal sealed class BodyModel {
    abstract val rustName: String
    abstract val paramType: String
    /**
     * Only Binary sets a Content-Type here, since `.json()` and `.form()` set their own and Raw
     * leaves it unset.
     */
    open val contentTypeHeader: String? get() = null
    abstract val builderCall: String

    data class Json(override val paramType: String) : BodyModel() {
        override val rustName = "body"
        /**
         * Passes `body` as is when paramType is already a reference, else `&body`, so the call
         * never borrows twice.
         */
        override val builderCall = ".json(${bodyArg(paramType)})"
    }

    data class Form(override val paramType: String) : BodyModel() {
        override val rustName = "body"
        override val builderCall = ".form(${bodyArg(paramType)})"
    }

    data object Raw : BodyModel() {
        override val rustName = "body"
        override val paramType = "String"
        override val builderCall = ".body(body)"
    }

    data object Binary : BodyModel() {
        override val rustName = "body"
        override val paramType = "Vec<u8>"
        override val builderCall = ".body(body)"
        override val contentTypeHeader = "application/octet-stream"
    }
}
