package app.geometry;

import java.math.BigInteger;

/**
 * An integer of any size, on top of {@link BigInteger}; its hexadecimal text has a leading minus
 * for negative values, as BigInteger.toString(16) has.
 */
final class LargeInteger implements Comparable {
    private static final BigInteger MIN_LONG = BigInteger.valueOf(Long.MIN_VALUE);
    private static final BigInteger MAX_LONG = BigInteger.valueOf(Long.MAX_VALUE);

    private final BigInteger value;

    private LargeInteger(BigInteger value) {
        this.value = value;
    }

    static LargeInteger valueOf(long value) {
        return new LargeInteger(BigInteger.valueOf(value));
    }

    boolean fitsInLong() {
        return value.compareTo(MIN_LONG) >= 0 && value.compareTo(MAX_LONG) <= 0;
    }

    long longValue() {
        return value.longValue();
    }

    double doubleValue() {
        return value.doubleValue();
    }

    int signum() {
        return value.signum();
    }

    LargeInteger add(LargeInteger other) {
        return new LargeInteger(value.add(other.value));
    }

    LargeInteger subtract(LargeInteger other) {
        return new LargeInteger(value.subtract(other.value));
    }

    LargeInteger multiply(LargeInteger other) {
        return new LargeInteger(value.multiply(other.value));
    }

    LargeInteger negate() {
        return new LargeInteger(value.negate());
    }

    public int compareTo(Object other) {
        return value.compareTo(((LargeInteger) other).value);
    }

    String toHexString() {
        return value.toString(16);
    }

    public boolean equals(Object other) {
        return other instanceof LargeInteger && value.equals(((LargeInteger) other).value);
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value.toString();
    }
}
