/*
 * Holds one document's properties and its root element for YAML output.
 */
package com.intellij.database.model.serialization

import java.io.Serializable

data class YaDocument(
    var properties: MutableMap<String, Any?> = mutableMapOf(),
    var head: YaElement
) : Serializable
