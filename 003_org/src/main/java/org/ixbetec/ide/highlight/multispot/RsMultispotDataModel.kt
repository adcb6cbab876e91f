package org.ixbetec.ide.highlight.multispot

import kotlinx.serialization.Serializable
import org.ixbetec.lang.utils.RsProblemGroup

/**
 * Serializable highlighting metadata attached to a range marker.
 *
 * @property rangeMarkerId the id of the range marker
 * @property problemGroup the problem group, stored either directly or as its serialized model
 */
@Serializable
class RsMultispotDataModel(
    val rangeMarkerId: Long,
    val problemGroup: ProblemGroup
) {

    /**
     * Combines a document version value and a hash.
     */
    @Serializable
    class DocumentVersion(val value: Int, val hash: Long)

    /**
     * This class defines a serializable holder of a problem group, either the [RsProblemGroup] itself
     * or its [model][org.ixbetec.lang.utils.RsProblemGroup.Model].
     */
    @Serializable
    sealed class ProblemGroup {
        /**
         * Use [RsMultispotDataModel.direct] to construct.
         *
         * A directly-stored [RsProblemGroup], serialized with [DirectProblemGroupSerializer].
         */
        @Serializable(DirectProblemGroupSerializer::class)
        class Direct(val problemGroup: RsProblemGroup) : ProblemGroup()

        /**
         * Use [RsMultispotDataModel.serialized] to construct.
         *
         * A serialized [RsProblemGroup.Model] together with its [DocumentVersion].
         */
        @Serializable
        class Serialized(val version: DocumentVersion, val model: RsProblemGroup.Model) : ProblemGroup()
    }

    /**
     * The two factories are the intended way to build this class: each picks the ProblemGroup
     * variant, so a caller never pairs a model with a Direct holder or a live group with a
     * Serialized one. Only Serialized carries a DocumentVersion; a Direct holder keeps no version,
     * so any check against the document text applies only to serialized groups. The range marker
     * id is passed through unchanged in both, and nothing here checks it for zero, negative or
     * duplicate values.
     */
    companion object {
        /**
         * Constructs instances for wrapping [RsProblemGroup.Model], see [ProblemGroup.Serialized].
         */
        fun serialized(
            rangeMarkerId: Long,
            version: DocumentVersion,
            problemGroup: RsProblemGroup.Model
        ): RsMultispotDataModel =
            RsMultispotDataModel(rangeMarkerId, ProblemGroup.Serialized(version, problemGroup))

        /**
         * Constructs instances for wrapping [RsProblemGroup], see [ProblemGroup.Direct].
         */
        fun direct(
            rangeMarkerId: Long,
            problemGroup: RsProblemGroup
        ) = RsMultispotDataModel(rangeMarkerId, ProblemGroup.Direct(problemGroup))
    }
}
