/*
 * Registers axum routes whose handler is a WebSocket handler as WebSocket server endpoints; the
 * base axum provider does the rest, and this class supplies only the endpoint type, presentation
 * and route filter.
 */
package com.intellij.rustrover.webLibraries.axum

import com.intellij.microservices.endpoints.EndpointType
import com.intellij.microservices.endpoints.EndpointTypes
import com.intellij.microservices.endpoints.FrameworkPresentation
import com.intellij.rustrover.webLibraries.RsWebLibrariesBundle
import com.intellij.rustrover.webLibraries.icons.RustroverWebLibrariesIcons

internal class AxumWebSocketEndpointsProvider : AxumBaseEndpointsProvider() {
    override val endpointType: EndpointType = EndpointTypes.WEBSOCKET_SERVER_TYPE
    override val presentation: FrameworkPresentation = FrameworkPresentation(
        "AxumWebSocketServer",
        RsWebLibrariesBundle.message("endpoints.axum.websocket.provider.title"),
        RustroverWebLibrariesIcons.Axum
    )

    /**
     * HttpHandler routes are rejected here, so only WebSocketHandler routes reach this provider.
     */
    override fun acceptsRoute(route: AxumRoutesModel.RouteInfo): Boolean = route.handlerInfo is RouteHandlerDeclarationInfo.WebSocketHandler
}
