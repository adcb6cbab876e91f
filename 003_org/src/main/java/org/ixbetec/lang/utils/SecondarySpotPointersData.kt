/*
 * Groups a name, spot pointers and an optional connection, with a serializable Model mirror. Both
 * directions keep generalName unchanged, convert spots element by element in list order, and touch
 * the connection only when it is non-null.
 */
package org.ixbetec.lang.utils

import kotlinx.serialization.Serializable

class SecondarySpotPointersData(
    val generalName: String,
    val spots: List<SecondarySpot.Pointer>,
    val connection: SecondarySpotConnection? = null,
) {
    @Serializable
    class Model(
        val generalName: String,
        val spots: List<SecondarySpot.Pointer.Model>,
        val connection: SecondarySpotConnection.Model?,
    ) {

        fun upcast(upcaster: RsProblemGroup.ModelRangeUpcaster): SecondarySpotPointersData {
            return SecondarySpotPointersData(
                generalName = generalName,
                spots = spots.map { it.upcast(upcaster) },
                connection = connection?.upcast(upcaster)
            )
        }

        companion object {
            fun from(pointerData: SecondarySpotPointersData): Model {
                return Model(
                    generalName = pointerData.generalName,
                    spots = pointerData.spots.map { SecondarySpot.Pointer.Model.from(it) },
                    connection = pointerData.connection?.let { SecondarySpotConnection.Model.from(it) }
                )
            }
        }
    }
}
