package org.ixbetec.stdext

import com.intellij.openapi.util.TextRange
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/** Serializes a [TextRange] as its start and end offsets. */
object TextRangeSerializer : KSerializer<TextRange> {
    @Serializable
    private class Surrogate(val startOffset: Int, val endOffset: Int)

    override val descriptor: SerialDescriptor = Surrogate.serializer().descriptor

    override fun serialize(encoder: Encoder, value: TextRange) =
        encoder.encodeSerializableValue(Surrogate.serializer(), Surrogate(value.startOffset, value.endOffset))

    override fun deserialize(decoder: Decoder): TextRange =
        decoder.decodeSerializableValue(Surrogate.serializer()).let { TextRange(it.startOffset, it.endOffset) }
}
