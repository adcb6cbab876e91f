/*
 * Pairs two spot pointers as a from/to link and mirrors it in a serializable Model; Model.from
 * turns each endpoint into its pointer Model, and upcast rebuilds the live connection.
 */
package org.ixbetec.lang.utils

import kotlinx.serialization.Serializable

data class SecondarySpotConnection(
    val from: SecondarySpot.Pointer,
    val to: SecondarySpot.Pointer,
) {
    @Serializable
    class Model(
        val from: SecondarySpot.Pointer.Model,
        val to: SecondarySpot.Pointer.Model,
    ) {
        /**
         * The same upcaster is passed to both endpoints, so from and to are converted alike.
         */
        fun upcast(upcaster: RsProblemGroup.ModelRangeUpcaster): SecondarySpotConnection {
            return SecondarySpotConnection(
                from = from.upcast(upcaster),
                to = to.upcast(upcaster),
            )
        }

        companion object {
            fun from(connection: SecondarySpotConnection): Model {
                return Model(
                    from = SecondarySpot.Pointer.Model.from(connection.from),
                    to = SecondarySpot.Pointer.Model.from(connection.to),
                )
            }
        }
    }
}
