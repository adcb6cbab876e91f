package io.graphml.input;

/**
 * Marker type for the package-private constructor of {@link TypeLookupImpl}.
 */
class AccessMarker {
}
