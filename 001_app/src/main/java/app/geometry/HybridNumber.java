/*
 * Uses the same long-first scheme as HybridInteger, backed by LargeInteger. Operations stay on
 * longs while the bound checks prove the result fits; otherwise they compute with LargeInteger,
 * and the constructor returns to long form when fitsInLong holds. fitsLong decides which
 * representation each query reads, and big is cached once built. toString prints long-form values
 * in hexadecimal.
 */
package app.geometry;

import app.config.ArraySorter;

/**
 * A class for representing integers that might be bigger than long.
 * It is a special version that detects that immediately
 * (in other words: we expect results to fit most of the time).
 */
class HybridNumber implements ExactNumber {

  // try to make sure that the result will fit into a long
  private static final long POS_LIMIT = Long.MAX_VALUE >> 1;
  private static final long NEG_LIMIT = - (Long.MAX_VALUE >> 1);

  long value;
  private int sign;
  /**
   * Filled lazily by toExact from value, or set directly by the LargeInteger constructor.
   */
  LargeInteger big = null;
  boolean fitsLong = true;
  /**
   * Package-visible cache of the leading-zero count; -1 until bitLength runs.
   */
  int bitLengthCache = -1;

  HybridNumber( long value) {
    this.value = value;
    this.sign = (value != 0) ? ((value > 0) ? 1 : -1) : 0;
  }

  /**
   * When Point2.flipSigns is nonzero, a value that fits is still kept as a LargeInteger, with
   * placeholder value 1 and sign 0.
   */
  HybridNumber( LargeInteger big) {
    this.big = big;
    if (big.fitsInLong()) {
      this.fitsLong = true;
      this.value = big.longValue();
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

  private LargeInteger toExact() {
    if (big == null) big = LargeInteger.valueOf(value);
    return big;
  }

  /**
   * Reads the LargeInteger's sign whenever one exists, even in long form; otherwise it uses the
   * stored sign.
   */
  int cachedSign() {
    if (big == null) return sign;
    else return big.signum();
  }

  public ExactNumber add(ExactNumber other) {
    HybridNumber o = (HybridNumber) other;
    if (fitsLong && o.fitsLong) {
      if (sign != o.sign) return new HybridNumber(value + o.value); // opposite signs cannot overflow
      if (sign > 0 && value < POS_LIMIT && o.value < POS_LIMIT) return new HybridNumber(value + o.value);
      if (sign < 0 && value > NEG_LIMIT && o.value > NEG_LIMIT) return new HybridNumber(value + o.value);
    }
    return new HybridNumber(toExact().add(o.toExact()));
  }

  public ExactNumber subtract(ExactNumber other) {
    HybridNumber o = (HybridNumber) other;
    if (fitsLong && o.fitsLong) {
      // Zero minus zero takes this branch. A positive value minus zero falls to the bounded check
      // below, which passes because 0 > NEG_LIMIT.
      if (sign == o.sign) return new HybridNumber (value - o.value); // same sign cannot overflow when subtracting
      if (sign > 0 && value < POS_LIMIT && o.value > NEG_LIMIT) return new HybridNumber (value - o.value);
      if (sign < 0 && value > NEG_LIMIT && o.value < POS_LIMIT) return new HybridNumber (value - o.value);
    }
    return new HybridNumber(toExact().subtract(o.toExact()));
  }

  public ExactNumber multiply(ExactNumber other) {
    HybridNumber o = (HybridNumber) other;
    if (fitsLong && o.fitsLong) {
      // For example, 2^40 has 23 leading zeros and 2^30 has 33. They sum to 56, which is not above
      // 64, so their product is computed with LargeInteger.
      if (this.bitLength() + o.bitLength() > 64) return new HybridNumber(value * o.value);
    }
    return new HybridNumber(toExact().multiply(o.toExact()));
  }


  // number of leading zero bits of the absolute value
  private int bitLength() {
    // For a = 1 every shift yields 0 and the final n -= a gives 63. For a = 3 only the last shift
    // fires, giving 62.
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
    } else {
      n -= a;
    }
    this.bitLengthCache = n;
    return n;
  }

  public int signum() {
    if (fitsLong) return sign;
    else return toExact().signum();
  }

  public ExactNumber negate() {
    if (fitsLong) return new HybridNumber(-value);
    else return new HybridNumber(toExact().negate());
  }

  public int compareTo(Object other) {
    HybridNumber o = (HybridNumber) other;
    // If either side is in LargeInteger form, both compare as LargeInteger, converting the long
    // side on demand.
    if (fitsLong && o.fitsLong) return ArraySorter.compare(value, o.value);
    else return toExact().compareTo(o.toExact());
  }

  public double doubleValue() {
    if (fitsLong) return value;
    else return toExact().doubleValue();
  }

  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // not the same type
    if (!(o instanceof HybridNumber)) {
      return false;
    }
    HybridNumber other = (HybridNumber) o;

    if (fitsLong != other.fitsLong) return false;
    if (fitsLong) return value == other.value;
    else return toExact().equals(other.toExact());
  }

  /**
   * Hashes the LargeInteger form, creating and caching it for long-form values.
   */
  public int hashCode() {
    return toExact().hashCode();
  }

  public String toString() {
    if (fitsLong) {
      // Negative longs print as '-' followed by the hex of the magnitude, so 255 gives ff and -255
      // gives -ff.
      if (sign >= 0) return Long.toHexString(value);
      else return '-'+Long.toHexString(-value);
    }
    else return toExact().toString();
  }
}
