/*
 * Registers Axum as an HTTP server framework for the endpoints view, reusing the shared Axum
 * endpoint logic and accepting only some of its routes.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.endpoints.EndpointType
import com.intellij.microservices.endpoints.EndpointTypes
import com.intellij.microservices.endpoints.FrameworkPresentation
import com.intellij.rustrover.webLibraries.RsWebLibrariesBundle
import com.intellij.rustrover.webLibraries.icons.RustroverWebLibrariesIcons

/**
 * Provides Axum HTTP endpoints, leaving out WebSocket handlers.
 */
internal class AxumHttpEndpointsProvider : AxumBaseEndpointsProvider() {
  override val endpointType: EndpointType = EndpointTypes.HTTP_SERVER_TYPE
  override val presentation: FrameworkPresentation = FrameworkPresentation(
    "AxumHttpServer",
    RsWebLibrariesBundle.message("endpoints.axum.provider.title"),
    RustroverWebLibrariesIcons.Axum,
  )
  /**
   * Every route passes this check except those whose handler is a WebSocket handler, so an
   * unresolved or ordinary handler is still listed.
   */
  override fun acceptsRoute(route: AxumRoutesModel.RouteInfo): Boolean {
    return route.handlerInfo !is RouteHandlerDeclarationInfo.WebSocketHandler
  }
}
