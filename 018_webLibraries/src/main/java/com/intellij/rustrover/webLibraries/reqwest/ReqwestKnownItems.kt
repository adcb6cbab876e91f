/*
 * Looks up reqwest library items by fully qualified path through KnownItems.findItemRaw and
 * returns them as lazy sequences of PSI elements. Each property builds candidate paths, often by
 * crossing the async and blocking variants with method names, then keeps only elements of the
 * expected PSI type, so paths that do not resolve simply drop out. Nothing is cached, and every
 * property access repeats its lookups.
 */
package com.intellij.rustrover.webLibraries.reqwest

import com.intellij.microservices.url.UrlConstants
import org.ixbetec.lang.core.psi.RsConstant
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.ext.RsStructOrEnumItemElement
import org.ixbetec.lang.core.resolve.KnownItems

private val HTTP_METHOD_NAMES = listOf("get", "post", "put", "patch", "delete", "head")

private val CLIENT_PATHS = listOf("reqwest::Client", "reqwest::blocking::Client")

private val REQUEST_BUILDER_PATHS = listOf("reqwest::RequestBuilder", "reqwest::blocking::RequestBuilder")

/** `json` / `form` / `multipart` methods on `RequestBuilder`, mapped to what they imply. */
val REQWEST_BODY_CONTENT_TYPES: Map<String, String> = mapOf(
  "json" to "application/json",
  "form" to "application/x-www-form-urlencoded",
  "multipart" to "multipart/form-data",
)

/**
 * Crosses both client paths with the six method names, giving twelve lookup paths such as
 * "reqwest::blocking::Client::post".
 */
val KnownItems.reqwestClientHttpMethods: Sequence<RsFunction>
  get() = CLIENT_PATHS.asSequence()
    .flatMap { client -> HTTP_METHOD_NAMES.asSequence().flatMap { method -> findItemRaw("$client::$method", false).asSequence() } }
    .filterIsInstance<RsFunction>()

/**
 * The lookup names come from the keys of REQWEST_BODY_CONTENT_TYPES, so a new entry there also
 * adds a builder method, for example "reqwest::RequestBuilder::json".
 */
val KnownItems.reqwestRequestBuilderBodyMethods: Sequence<RsFunction>
  get() = REQUEST_BUILDER_PATHS.asSequence()
    .flatMap { builder -> REQWEST_BODY_CONTENT_TYPES.keys.asSequence().flatMap { method -> findItemRaw("$builder::$method", false).asSequence() } }
    .filterIsInstance<RsFunction>()

val KnownItems.reqwestRequestBuilderTypes: Sequence<RsStructOrEnumItemElement>
  get() = REQUEST_BUILDER_PATHS.asSequence().flatMap { findItemRaw(it, false).asSequence() }.filterIsInstance<RsStructOrEnumItemElement>()

val KnownItems.reqwestClientRequest: Sequence<RsFunction>
  get() = CLIENT_PATHS.asSequence().flatMap { findItemRaw("$it::request", false).asSequence() }.filterIsInstance<RsFunction>()

const val REQWEST_FROM_BYTES_METHOD = "from_bytes"

val KnownItems.reqwestFreeGet: Sequence<RsFunction>
  get() = sequenceOf("reqwest::get", "reqwest::blocking::get").flatMap { findItemRaw(it, false) }.filterIsInstance<RsFunction>()

/**
 * Each name in UrlConstants.HTTP_METHODS is appended to "reqwest::Method::", and only results that
 * are constants are kept.
 */
val KnownItems.reqwestMethodConsts: Sequence<RsConstant>
  get() = UrlConstants.HTTP_METHODS.asSequence()
    .flatMap { findItemRaw("reqwest::Method::$it", false).asSequence() }
    .filterIsInstance<RsConstant>()

val KnownItems.reqwestMethodFromBytes: Sequence<RsFunction>
  get() = findItemRaw("reqwest::Method::$REQWEST_FROM_BYTES_METHOD", false).asSequence().filterIsInstance<RsFunction>()
