/*
 * Represents a spot linked to a problem in three forms: a live PSI element with a description and
 * a shortening function, a Pointer that holds either a smart element pointer or a smart file
 * range, and a serializable Model with plain offsets. Model.from flattens any Pointer into
 * offsets, and upcast turns a Model back into a range-based Pointer through a ModelRangeUpcaster.
 * After this round trip a PsiBased pointer comes back as TextRangeBased.
 */
package org.ixbetec.lang.utils

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.SmartPsiFileRange
import kotlinx.serialization.Serializable
import org.ixbetec.stdext.TextRangeSerializer

/**
 *  Secondary spots - elements related to a problem that are not its main element.
 *
 *  @param [description] is the message attached to the spot,
 *  @param [descriptionFromMacro] defaults to [description].
 *  [shortText] maps a text to its shortened form.
 */
data class SecondarySpot(
    val element: PsiElement,
    val description: String,
    val descriptionFromMacro: String = description,
    val shortText: (String) -> String
) {
    /**
     *  [SecondarySpot.Pointer] is a pointer-based representation of a [SecondarySpot];
     *  [Model] is its serializable form.
     */
    sealed class Pointer {
        abstract val description: String
        abstract val shortText: String

        data class PsiBased(
            val element: SmartPsiElementPointer<PsiElement>,
            override val description: String,
            override val shortText: String
        ) : Pointer()
        /**
         * With no shortText given, the full description is used as the short text.
         */
        data class TextRangeBased(
            val textRange: SmartPsiFileRange?,
            override val description: String,
            override val shortText: String = description
        ) : Pointer()

        @Serializable
        class Model(
            val description: String,
            val shortText: String,
            @Serializable(with = TextRangeSerializer::class)
            val textRange: TextRange?
        ) {

            fun upcast(upcaster: RsProblemGroup.ModelRangeUpcaster): Pointer {
                // A null range stays null, and the upcaster is only called when a range exists.
                val range = textRange?.let { upcaster.upcast(it) }
                return TextRangeBased(
                    range,
                    description,
                    shortText
                )
            }

            companion object {
                fun from(pointer: Pointer): Model {
                    // Both branches keep description and shortText unchanged and differ only in
                    // how the range is found.
                    return when (pointer) {
                        is PsiBased -> Model(
                            pointer.description,
                            pointer.shortText,
                            pointer.element.element?.textRange
                        )
                        is TextRangeBased -> {
                            // The range is null when the pointer has no file range or the smart
                            // range can no longer give one, and the model then has no range.
                            val textRange = pointer.textRange?.range
                            val textRangeModel = textRange?.let {
                                // Copies the offsets into a plain TextRange so the serializer can
                                // store it, for example a segment 10..25 becomes TextRange(10,
                                // 25).
                                TextRange(
                                    it.startOffset,
                                    it.endOffset
                                )
                            }
                            Model(
                                pointer.description,
                                pointer.shortText,
                                textRangeModel
                            )
                        }
                    }
                }
            }
        }
    }

    companion object {
        val ATTRIBUTES: TextAttributesKey = TextAttributesKey.createTextAttributesKey("org.ixbetec.SECONDARY_SPOT")
    }
}
