/*
 * Reads the integer version field from JSON text with the shared JSON decoder, and turns any
 * decoding failure into InvalidSchemaException.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common

import com.jetbrains.cidr.cpp.cmake.presets.InvalidSchemaException
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.JSON
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.Serializable

@Serializable
internal data class VersionedSchema(val version: Int) {
    companion object {
        @Throws(InvalidSchemaException::class)
        fun getVersion(content: String): Int = try {
            JSON.decodeFromString<VersionedSchema>(content).version
        }
        catch (ex: MissingFieldException) {
            throw InvalidSchemaException(ex)
        }
        catch (ex: SerializationException) {
            throw InvalidSchemaException(ex)
        }
    }
}
