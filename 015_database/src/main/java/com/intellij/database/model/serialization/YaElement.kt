/*
 * A tree node with a kind string, its own properties and nested child elements.
 */
package com.intellij.database.model.serialization

import java.io.Serializable

data class YaElement(
    var kind: String,
    var properties: MutableMap<String, Any?> = mutableMapOf(),
    var children: MutableList<YaElement>
) : Serializable
