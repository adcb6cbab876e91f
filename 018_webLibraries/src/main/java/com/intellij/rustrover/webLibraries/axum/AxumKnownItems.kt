/*
 * Resolves axum, axum_extra and tokio items by fully qualified path through
 * KnownItems.findItemRaw, keeping only results of the expected PSI kind (function, struct or
 * constant). Each property runs a fresh lookup on every access, and nothing here caches results.
 * AXUM_METHOD_ROUTING_NAMES drives the routing-function lookup and pairs each routing name with
 * its HTTP verb. MethodFilter constants are looked up by the verbs in UrlConstants.HTTP_METHODS.
 * Callers can narrow any returned sequence to a crate's dependencies with selectFromDependencies.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.url.UrlConstants
import org.ixbetec.lang.core.crate.Crate
import org.ixbetec.lang.core.psi.RsConstant
import org.ixbetec.lang.core.psi.RsFunction
import org.ixbetec.lang.core.psi.RsStructItem
import org.ixbetec.lang.core.psi.ext.RsElement
import org.ixbetec.lang.core.psi.ext.containingCrate
import org.ixbetec.lang.core.resolve.KnownItems

/**
 * Maps each method_routing function name to the upper-case HTTP verb it registers, and a name
 * shares its verb with its _service variant, e.g. "post_service" gives "POST". The keys are also
 * the names axumRoutingFunctions looks up, so adding a key extends that lookup.
 */
val AXUM_METHOD_ROUTING_NAMES: Map<String, String> = mapOf("get" to "GET",
    "get_service" to "GET",
    "head" to "HEAD",
    "head_service" to "HEAD",
    "post" to "POST",
    "post_service" to "POST",
    "put" to "PUT",
    "put_service" to "PUT",
    "delete" to "DELETE",
    "delete_service" to "DELETE",
    "options" to "OPTIONS",
    "options_service" to "OPTIONS",
    "trace" to "TRACE",
    "trace_service" to "TRACE", "patch" to "PATCH",
    "patch_service" to "PATCH",
    "connect" to "CONNECT",
    "connect_service" to "CONNECT"
)

/**
 * Unlike the other lookups, this keeps only the first function found and yields null when none
 * resolves.
 */
val KnownItems.tokioTcpListenerBind: RsFunction? get() = findItemRaw("tokio::net::TcpListener::bind", false).filterIsInstance<RsFunction>().firstOrNull()

/**
 * The sequence is lazy, so filtering happens only when a caller iterates it.
 */
val KnownItems.axumRouterRoute: Sequence<RsFunction> get() = findItemRaw("axum::routing::Router::route", false).asSequence().filterIsInstance<RsFunction>()
val KnownItems.axumRouterNest: Sequence<RsFunction> get() = findItemRaw("axum::routing::Router::nest", false).asSequence().filterIsInstance<RsFunction>()
val KnownItems.axumRouterMerge: Sequence<RsFunction> get() = findItemRaw("axum::routing::Router::merge", false).asSequence().filterIsInstance<RsFunction>()

/**
 * Only RsStructItem results are kept, so a match of any other kind at this path is dropped.
 */
val KnownItems.axumJson: Sequence<RsStructItem> get() = findItemRaw("axum::json::Json", false).asSequence().filterIsInstance<RsStructItem>()

val KnownItems.axumExtractQuery: Sequence<RsStructItem> get() = findItemRaw("axum::extract::query::Query", false).asSequence().filterIsInstance<RsStructItem>()
/**
 * The axum and axum_extra Query types are distinct items, so callers that accept either must check
 * both properties.
 */
val KnownItems.axumExtraExtractQuery: Sequence<RsStructItem> get() = findItemRaw("axum_extra::extract::query::Query", false).asSequence().filterIsInstance<RsStructItem>()

val KnownItems.axumForm: Sequence<RsStructItem> get() = findItemRaw("axum::form::Form", false).asSequence().filterIsInstance<RsStructItem>()
val KnownItems.axumExtractRawForm: Sequence<RsStructItem> get() = findItemRaw("axum::extract::raw_form::RawForm", false).asSequence().filterIsInstance<RsStructItem>()
val KnownItems.axumExtraExtractForm: Sequence<RsStructItem> get() = findItemRaw("axum_extra::extract::form::Form", false).asSequence().filterIsInstance<RsStructItem>()

val KnownItems.axumExtractMultipart: Sequence<RsStructItem> get() =
    findItemRaw("axum::extract::multipart::Multipart", false).asSequence().filterIsInstance<RsStructItem>()

val KnownItems.axumExtraExtractMultipart: Sequence<RsStructItem> get() =
    findItemRaw("axum_extra::extract::multipart::Multipart", false).asSequence().filterIsInstance<RsStructItem>()

val KnownItems.axumExtractWsWebsocketUpgrade: Sequence<RsStructItem> get() =
    findItemRaw("axum::extract::ws::WebSocketUpgrade", false).asSequence().filterIsInstance<RsStructItem>()

val KnownItems.axumExtraWithRejection: Sequence<RsStructItem> get() =
    findItemRaw("axum_extra::extract::with_rejection::WithRejection", false).asSequence().filterIsInstance<RsStructItem>()

/**
 * Each key becomes a path, e.g. "get" gives axum::routing::method_routing::get. The hits for all
 * eighteen names are flattened into one sequence in map order, and only functions are kept.
 */
val KnownItems.axumRoutingFunctions: Sequence<RsFunction> get() = AXUM_METHOD_ROUTING_NAMES.keys
  .asSequence().flatMap { name ->
    findItemRaw("axum::routing::method_routing::$name", false)
  }
  .filterIsInstance<RsFunction>()

/**
 * The caller's method string is inserted as given, e.g. "get" gives MethodRouter::get. The result
 * is an eager List, empty when nothing resolves.
 */
fun KnownItems.axumMethodRouterMethod(method: String): List<RsFunction> =
  findItemRaw("axum::routing::method_routing::MethodRouter::${method}", false)
    .filterIsInstance<RsFunction>()

val KnownItems.axumRoutingAnyService: Sequence<RsFunction> get() = findItemRaw("axum::routing::method_routing::any_service", false)
  .asSequence()
  .filterIsInstance<RsFunction>()

val KnownItems.axumRoutingAny: Sequence<RsFunction> get() = findItemRaw("axum::routing::method_routing::any", false)
  .asSequence()
  .filterIsInstance<RsFunction>()

val KnownItems.axumRoutingOnService: Sequence<RsFunction> get() = findItemRaw("axum::routing::method_routing::on_service", false)
  .asSequence()
  .filterIsInstance<RsFunction>()

val KnownItems.axumRoutingOn: Sequence<RsFunction> get() = findItemRaw("axum::routing::method_routing::on", false)
  .asSequence()
  .filterIsInstance<RsFunction>()

val KnownItems.axumMethodFilterOr: Sequence<RsFunction> get() = findItemRaw("axum::routing::MethodFilter::or", false)
  .asSequence()
  .filterIsInstance<RsFunction>()

/**
 * Each verb is inserted exactly as spelled in UrlConstants.HTTP_METHODS, so a MethodFilter
 * constant is found only when its name matches that spelling.
 */
val KnownItems.axumMethodFilterMethods: Sequence<RsConstant> get() = UrlConstants.HTTP_METHODS.asSequence()
  .flatMap { method ->
    findItemRaw("axum::routing::MethodFilter::$method", false)
  }
  .filterIsInstance<RsConstant>()

// Keeps only the elements whose crate is among the dependencies of the given crate
fun <T : RsElement> Sequence<T>.selectFromDependencies(crate: Crate): List<T> =
  this.filter { crate.flatDependencies.contains(it.containingCrate) }.toList()
