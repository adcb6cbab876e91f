package org.ixbetec.ide.highlight.multispot

import com.intellij.openapi.util.TextRange
import com.intellij.psi.SmartPsiFileRange
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.ixbetec.lang.utils.RsProblemGroup

/**
 * Writes a directly-held [RsProblemGroup] as its [RsProblemGroup.Model]. Read back, the group keeps its texts, linter
 * state and error code; its spots have no location, since no file is known to place their ranges in.
 */
object DirectProblemGroupSerializer : KSerializer<RsMultispotDataModel.ProblemGroup.Direct> {
    @OptIn(ExperimentalSerializationApi::class)
    override val descriptor: SerialDescriptor =
        SerialDescriptor("org.ixbetec.ide.highlight.multispot.RsMultispotDataModel.ProblemGroup.Direct", RsProblemGroup.Model.serializer().descriptor)

    override fun serialize(encoder: Encoder, value: RsMultispotDataModel.ProblemGroup.Direct) =
        encoder.encodeSerializableValue(RsProblemGroup.Model.serializer(), RsProblemGroup.Model.from(value.problemGroup))

    override fun deserialize(decoder: Decoder): RsMultispotDataModel.ProblemGroup.Direct {
        val model = decoder.decodeSerializableValue(RsProblemGroup.Model.serializer())
        return RsMultispotDataModel.ProblemGroup.Direct(model.upcast(NoFileUpcaster))
    }

    private object NoFileUpcaster : RsProblemGroup.ModelRangeUpcaster {
        override fun upcast(range: TextRange): SmartPsiFileRange? = null
    }
}
