/*
 * Carries extra data attached to an IntelliJ annotation problem: an inline description, secondary
 * spots, external linter state and an error code. The nested Model mirrors the same fields in a
 * serializable form. Model.from converts a group into a Model, and Model.upcast rebuilds a group
 * from it. Only the secondary spots change shape in either direction, and upcast needs a
 * ModelRangeUpcaster for them.
 */
package org.ixbetec.lang.utils

import com.intellij.lang.annotation.ProblemGroup
import com.intellij.openapi.util.TextRange
import com.intellij.psi.SmartPsiFileRange
import kotlinx.serialization.Serializable
import org.ixbetec.lang.core.psi.ext.RsCommonApiGlue

class RsProblemGroup @RsCommonApiGlue constructor(
    val inlineDescription: String?,
    val secondarySpots: SecondarySpotPointersData?,
    val externalLinterState: ExternalLinterState?,
    val errorCode: String?
): ProblemGroup {

    /**
     * Always null, so this group supplies no problem name.
     */
    override fun getProblemName(): String? = null

    @Serializable
    data class ExternalLinterState(
        val isDuplicate: Boolean
    ) {}

    /**
     * True whenever any state is attached, whether isDuplicate is true or false.
     */
    val isFromExternalLinter: Boolean get() = externalLinterState != null

    interface ModelRangeUpcaster {
        fun upcast(range: TextRange): SmartPsiFileRange?
    }

    @Serializable
    class Model(
        val inlineDescription: String?,
        val secondarySpots: SecondarySpotPointersData.Model?,
        val externalLinterState: ExternalLinterState?,
        val errorCode: String?
    ) {
        /**
         * The other fields are copied unchanged, and null secondary spots stay null.
         */
        fun upcast(upcaster: ModelRangeUpcaster): RsProblemGroup =
            RsProblemGroup(
                inlineDescription = inlineDescription,
                secondarySpots = secondarySpots?.upcast(upcaster),
                externalLinterState,
                errorCode
            )

        companion object {
            // Works in the opposite direction to upcast, converting only the secondary spots and
            // copying the other fields directly.
            fun from(problemGroup: RsProblemGroup): Model =
                Model(
                    inlineDescription = problemGroup.inlineDescription,
                    secondarySpots = problemGroup.secondarySpots?.let(SecondarySpotPointersData.Model::from),
                    externalLinterState = problemGroup.externalLinterState,
                    errorCode = problemGroup.errorCode
                )
        }
    }

    companion object {
    }
}
