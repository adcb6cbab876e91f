/*
 * Holds everything needed to render one generated Rust client function for a single OpenAPI
 * operation, with parameters already split by location.
 */
package com.intellij.rustrover.webLibraries.reqwest

internal data class OperationModel(
    val methodName: String,
    val httpMethod: String,
    val path: String,
    val pathParams: List<RustParam>,
    val queryParams: List<RustParam>,
    val headers: List<RustParam>,
    val cookies: List<RustParam>,
    val body: BodyModel?,
    val responses: List<ResponseModel>,
    val successResponseType: String?,
    val inlineStructs: List<StructDef>,
)
