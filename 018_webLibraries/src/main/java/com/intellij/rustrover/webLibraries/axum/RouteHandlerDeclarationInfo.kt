/*
 * Separates HTTP handlers, which carry accepted values and query parameters, from WebSocket
 * handlers, which carry only query parameters.
 */
package com.intellij.rustrover.webLibraries.axum

sealed interface RouteHandlerDeclarationInfo {
  data class HttpHandler(
    val accepts: Set<String>,
    val queryParameters: List<AxumUrlQueryParameter>,
  ) : RouteHandlerDeclarationInfo

  data class WebSocketHandler(
    val queryParameters: List<AxumUrlQueryParameter>,
  ) : RouteHandlerDeclarationInfo
}
