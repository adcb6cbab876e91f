package app.layout;

/**
 * Immutable aggregation of an object, a boolean flag and a ratio
 * clamped to the range [0, 1].
 */
final class ValueRatio {
    final Object owner;
    final boolean inside;
    final double ratio;

    ValueRatio(Object value, boolean b, double ratio) {
        this.owner = value;
        this.inside = b;
        // For example 1.4 becomes 1.0 and -0.2 becomes 0.0; NaN passes through unchanged.
        this.ratio = Math.min(1.0d, Math.max(0.0d, ratio));
    }
}
