// Stand-in for the host platform: the OpenAPI model that client generators read.
package com.intellij.microservices.oas

enum class OasSchemaType { STRING, INTEGER, NUMBER, BOOLEAN, ARRAY, OBJECT }

enum class OasSchemaFormat { INT_32, INT_64, FLOAT, DOUBLE, DATE, DATE_TIME, BINARY }

class OasProperty(val name: String, val schema: OasSchema?)

class OasSchema(
  val type: OasSchemaType? = null,
  val format: OasSchemaFormat? = null,
  val reference: String? = null,
  val items: OasSchema? = null,
  val properties: List<OasProperty>? = null,
)

class OasComponents(val schemas: Map<String, OasSchema> = emptyMap())

enum class OasParameterIn { PATH, QUERY, HEADER, COOKIE }

class OasParameter(val name: String, val inPlace: OasParameterIn, val schema: OasSchema? = null)

enum class OasHttpMethod(val methodName: String) {
  GET("get"), PUT("put"), POST("post"), DELETE("delete"), OPTIONS("options"), HEAD("head"), PATCH("patch"), TRACE("trace")
}

class OasRequestBody(val content: Map<String, OasSchema>)

class OasMediaTypeObject(val schema: OasSchema?)

class OasResponse(val code: String, val description: String? = null, val content: Map<String, OasMediaTypeObject> = emptyMap())

class OasOperation(
  val method: OasHttpMethod,
  val operationId: String? = null,
  val parameters: List<OasParameter> = emptyList(),
  val requestBody: OasRequestBody? = null,
  val responses: List<OasResponse> = emptyList(),
)

class OasEndpointPath(val absolutePath: String, val operations: List<OasOperation>)

class OpenApiSpecification(val paths: List<OasEndpointPath>, val components: OasComponents? = null)
