package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.TrueConditionDeserializer
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Selection looks only at the JSON shape; no input makes this throw, since a missing, unknown or
 * malformed `type` and any non-object all become a true condition.
 */
internal class ConditionDeserializer : JsonContentPolymorphicSerializer<Condition>(Condition::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<Condition> {
        // Look up the `type` property of this JSON element
        when (element) {
            is JsonObject -> {
                // If it doesn't contain a `type` key,
                // assume a true condition:
                if (!element.containsKey(Condition.TYPE_KEY)) {
                    // An object with no `type` key is treated as always true rather than rejected.
                    return TrueConditionDeserializer
                }

                // Else if contains a `type` key,
                // attempt to map it to a ConditionType:
                val typeValue: String? = (element[Condition.TYPE_KEY] as? JsonPrimitive)?.content
                // A non-string `type` (array, object or null) also yields null here, so it falls
                // back to a true condition instead of failing.
                try {
                    typeValue?.let { ConditionType.fromString(it) }
                } catch (ex: IllegalArgumentException) {
                    // An unknown type falls through to the
                    // default option below:
                    null
                }?.let {
                    // If successfully mapped to a ConditionType,
                    // return a JSON deserializer to map it
                    // to the corresponding Condition subclass:
                    return object : KSerializer<Condition> {
                        override val descriptor: SerialDescriptor
                            get() = BiArgCondition.serializer().descriptor

                        /**
                         * Every known ConditionType is decoded as BiArgCondition, whatever the
                         * type value was, so that class must accept all mapped types.
                         */
                        override fun deserialize(decoder: Decoder): Condition =
                            BiArgCondition.serializer().deserialize(decoder)

                        override fun serialize(encoder: Encoder, value: Condition) =
                            BiArgCondition.serializer().serialize(encoder, value as BiArgCondition)
                    }
                }

                // Otherwise, fall back to a true condition:
                return TrueConditionDeserializer
            }

            // If the JSON element is not an object
            // (e.g. if it's a primitive like a Boolean),
            // then assume a true condition:
            else -> {
                return TrueConditionDeserializer
            }
        }
    }
}
