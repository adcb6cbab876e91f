package com.intellij.rustrover.webLibraries.endpoints

import com.intellij.microservices.endpoints.EndpointsFilter

/**
 * Filters endpoints that belong to an EndpointsModuleEntity of type CargoPackageEntity.
 */
internal data class CargoProjectEndpointsFilter(
    val packageName: String,
    val fromLibraries: Boolean,
    val fromTests: Boolean,
) : EndpointsFilter
