package app.config;

import app.graph.Attributes;

/**
 * Makes attribute maps that answer the same value for every key.
 */
public final class ConstraintWrapper {
    private ConstraintWrapper() {
    }

    public static Attributes constant(Object value) {
        return new ConstantValue(value);
    }

    public static Attributes wrap(Object value) {
        return constant(value);
    }

    public static Attributes of(Object value) {
        return constant(value);
    }
}
