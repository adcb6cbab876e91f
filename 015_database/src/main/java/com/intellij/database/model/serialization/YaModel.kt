/*
 * An ordered list of documents, each written as a separate YAML document.
 */
package com.intellij.database.model.serialization

import java.io.Serializable

data class YaModel(val documents: MutableList<YaDocument> = mutableListOf()) : Serializable
