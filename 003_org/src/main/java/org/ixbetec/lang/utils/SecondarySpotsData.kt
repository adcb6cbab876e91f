/*
 * Builds a named spot list through a caller-supplied collector.
 */
package org.ixbetec.lang.utils

class SecondarySpotsData private constructor(
    val generalName: String,
    val spots: List<SecondarySpot>,
) {
    companion object {
        fun create(generalName: String, collectSpots: (MutableList<SecondarySpot>) -> Unit): SecondarySpotsData? {
            // The private constructor makes this the only way in, so an empty collection yields
            // null and no instance ever has zero spots.
            return buildList { collectSpots(this) }
                .takeIf { it.isNotEmpty() }
                ?.let { SecondarySpotsData(generalName = generalName, spots = it) }
        }
    }
}
