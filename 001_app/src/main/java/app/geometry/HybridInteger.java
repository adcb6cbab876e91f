/*
 * Keeps an integer as a plain long while bound checks prove results fit, and falls back to
 * BigInteger otherwise. The private BigInteger constructor returns a result to long form when it
 * has fewer than 64 bits. fitsLong selects which representation signum, compareTo, equals,
 * doubleValue and toString read; in BigInteger form, value and sign hold placeholders.
 */
package app.geometry;

import java.math.BigInteger;

import app.config.ArraySorter;

/**
 * A class for representing integers that might be bigger than long.
 * It is a special version that detects that immediately
 * (in other words: we expect results to fit most of the time).
 */
class HybridInteger implements ExactNumber {

  // try to make sure that the result will fit into a long
  private static final long POS_LIMIT = Long.MAX_VALUE >> 1;
  /**
   * Half of Long's range: two same-sign operands each strictly inside it sum to less than
   * Long.MAX_VALUE in magnitude.
   */
  private static final long NEG_LIMIT = - (Long.MAX_VALUE >> 1);

  long value;
  private int sign;
  /**
   * Created lazily by toBigInteger and then kept, so a long-form value converts at most once.
   */
  private BigInteger big = null;
  boolean fitsLong = true;
  /**
   * -1 means not computed yet; after bitLength runs it holds the leading-zero count.
   */
  private int bitLengthCache = -1;

  HybridInteger( long value) {
    this.value = value;
    this.sign = (value != 0) ? ((value > 0) ? 1 : -1) : 0;
  }

  /**
   * bitLength() < 64 means the value lies within Long's range. While Point2.flipSigns is nonzero,
   * even such a value stays in BigInteger form, so later operations on it take the BigInteger
   * paths.
   */
  private HybridInteger( BigInteger big) {
    this.big = big;
    if (toBigInteger().bitLength() < 64) {
      this.fitsLong = true;
      this.value = toBigInteger().longValue();
      this.sign = (this.value != 0) ? ((this.value > 0) ? 1 : -1) : 0;
      if(Point2.flipSigns != 0) {
        this.fitsLong = false;
        this.value = 1;
        this.sign = 0;
      }
    }
    else {
      this.fitsLong = false;
      this.value = 1;
      this.sign = 0;
    }
  }

  private BigInteger toBigInteger() {
    if (big == null) big = BigInteger.valueOf(value);
    return big;
  }

  public ExactNumber add(ExactNumber other) {
    HybridInteger o = (HybridInteger) other;
    if (fitsLong && o.fitsLong) {
      if (sign != o.sign) return new HybridInteger(value + o.value); // opposite signs cannot overflow
      // When both operands are zero their signs are equal but neither bounded branch applies, so 0
      // + 0 is computed with BigInteger.
      if (sign > 0 && value < POS_LIMIT && o.value < POS_LIMIT) return new HybridInteger(value + o.value);
      if (sign < 0 && value > NEG_LIMIT && o.value > NEG_LIMIT) return new HybridInteger(value + o.value);
    }
    return new HybridInteger(toBigInteger().add(o.toBigInteger()));
  }

  public ExactNumber subtract(ExactNumber other) {
    HybridInteger o = (HybridInteger) other;
    if (fitsLong && o.fitsLong) {
      if (sign == o.sign) return new HybridInteger(value - o.value); // same sign cannot overflow when subtracting
      if (sign > 0 && value < POS_LIMIT && o.value > NEG_LIMIT) return new HybridInteger(value - o.value);
      if (sign < 0 && value > NEG_LIMIT && o.value < POS_LIMIT) return new HybridInteger(value - o.value);
    }
    return new HybridInteger(toBigInteger().subtract(o.toBigInteger()));
  }

  public ExactNumber multiply(ExactNumber other) {
    HybridInteger o = (HybridInteger) other;
    // Leading zeros summing above 64 means the bit lengths sum below 64. For example, 1000 has 54
    // leading zeros, so 1000 * 1000 gives a sum of 108 and is multiplied as longs.
    if (fitsLong && o.fitsLong) {
      if (bitLength() + o.bitLength() > 64) return new HybridInteger(value * o.value);
    }
    return new HybridInteger(toBigInteger().multiply(o.toBigInteger()));
  }


  // number of leading zero bits of the absolute value
  private int bitLength() {
    // Binary search over shifts of 32 down to 1. For a = 5, only the >>2 step fires (n = 62, a =
    // 1); then >>1 gives 0 and n -= a yields 61.
    if (this.bitLengthCache >= 0) return this.bitLengthCache;
    long a = Math.abs(value);
    if (a == 0) {
      this.bitLengthCache = 64;
      return 64;
    }
    int n = 64;
    long t = a >> 32;
    if (t != 0) {
      n -= 32;
      a = t;
    }
    t = a >> 16;
    if (t != 0) {
      n -= 16;
      a = t;
    }
    t = a >> 8;
    if (t != 0) {
      n -= 8;
      a = t;
    }
    t = a >> 4;
    if (t != 0) {
      n -= 4;
      a = t;
    }
    t = a >> 2;
    if (t != 0) {
      n -= 2;
      a = t;
    }
    t = a >> 1;
    if (t != 0) {
      n -= 2;  // a is 2 or 3 now and the last shift is missing
      this.bitLengthCache = n;
    } else {
      n -= a;
      this.bitLengthCache = n;
    }
    return n;
  }

  public int signum() {
    if (fitsLong) return sign;
    else return toBigInteger().signum();
  }

  public ExactNumber negate() {
    if (fitsLong) return new HybridInteger(-value);
    else return new HybridInteger(toBigInteger().negate());
  }

  public int compareTo(Object other) {
    HybridInteger o = (HybridInteger) other;
    // If either side is in BigInteger form, both compare as BigInteger, converting the long side
    // on demand.
    if (fitsLong && o.fitsLong) return ArraySorter.compare(value, o.value);
    else return toBigInteger().compareTo(o.toBigInteger());
  }

  public double doubleValue() {
    if (fitsLong) return value;
    else return toBigInteger().doubleValue();
  }

  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // not the same type
    if (!(o instanceof HybridInteger)) {
      return false;
    }
    HybridInteger other = (HybridInteger) o;

    if (fitsLong != other.fitsLong) return false;
    if (fitsLong) return value == other.value;
    else return toBigInteger().equals(other.toBigInteger());
  }

  /**
   * Hashes through BigInteger, so a long-form value builds and caches its BigInteger here.
   */
  public int hashCode() {
    return toBigInteger().hashCode();
  }

  public String toString() {
    if (fitsLong) return Long.toString(value);
    else return toBigInteger().toString();
  }
}
