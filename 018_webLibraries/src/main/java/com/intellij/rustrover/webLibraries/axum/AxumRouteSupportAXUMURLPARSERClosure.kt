package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.url.UrlPath

/**
 * Parses a single Axum URL path segment via [extractAxumPathSegment].
 */
internal object AxumRouteSupportAXUMURLPARSERClosure : (String) -> UrlPath.PathSegment by ::extractAxumPathSegment
