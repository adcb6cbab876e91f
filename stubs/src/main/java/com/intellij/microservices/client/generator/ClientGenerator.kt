// Stand-in for the host platform: HTTP client code generators.
package com.intellij.microservices.client.generator

import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project

/** Generated client code and the extension of the file it belongs in. */
class ClientExample(val text: String, val fileExtension: String) {
  companion object {
    @JvmStatic
    fun fromFileExtension(text: String, fileExtension: String): ClientExample = ClientExample(text, fileExtension)
  }
}

/** Generates client code for an OpenAPI specification (microservices.clientGenerator in plugin.xml). */
interface ClientGenerator {
  fun getTitle(): String
  fun generate(project: Project, openApiSpecification: OpenApiSpecification): ClientExample

  companion object {
    @JvmField val EP_NAME = ExtensionPointName.create<ClientGenerator>("com.intellij.microservices.clientGenerator")
  }
}
