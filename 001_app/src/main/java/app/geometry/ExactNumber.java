/*
 * Contract for exact integer arithmetic used by the geometry code; the implementations shown cast
 * or reject operands that are not of their own class.
 */
package app.geometry;

interface ExactNumber {

    ExactNumber add(ExactNumber other);

    ExactNumber subtract(ExactNumber other);

    ExactNumber multiply(ExactNumber other);

    int signum();

    ExactNumber negate();

    int compareTo(Object o);

    double doubleValue();

    /**
     * The three suffixed defaults only delegate to add-free counterparts multiply, subtract and
     * compareTo.
     */
    default ExactNumber multiply2(ExactNumber other) {
        return multiply(other);
    }

    default ExactNumber subtract2(ExactNumber other) {
        return subtract(other);
    }

    default int compareTo2(Object o) {
        return compareTo(o);
    }

}
