/*
 * Mirrors every integer as a LargeInteger and a BigInteger and applies each operation to both, so
 * the BigInteger serves as a reference result for LargeInteger. The private constructor compares
 * the pair after every result. signum, compareTo, equals and doubleValue each check that both
 * sides agree and throw IllegalStateException on a mismatch. Operands must themselves be
 * CheckingBigNumber; add, subtract, multiply and compareTo reject any other ExactNumber with
 * IllegalArgumentException.
 */
package app.geometry;

import java.math.BigInteger;

/**
 * A class for representing integers that might be bigger than long.
 * It is a special version that checks LargeInteger against BigInteger.
 */
class CheckingBigNumber implements ExactNumber {

  /**
   * Number under test; control holds the same integer computed with BigInteger.
   */
  LargeInteger value;
  BigInteger control;

  public CheckingBigNumber(long number) {
    this(LargeInteger.valueOf(number),BigInteger.valueOf(number));
  }

  /**
   * Each instance is verified here, so a divergence is reported at the operation that produced it
   * rather than at a later query.
   */
  private CheckingBigNumber(LargeInteger value, BigInteger control) {
    this.value = value;
    this.control = control;
    verifyValue();
  }

  public ExactNumber add(ExactNumber other) {
    if (other instanceof CheckingBigNumber) {
      CheckingBigNumber o = (CheckingBigNumber) other;
      return new CheckingBigNumber(value.add(o.value),control.add(o.control));
    }
    else {
      throw new IllegalArgumentException("Argument not a CheckingBigIntegerNT");
    }
  }

  public ExactNumber subtract(ExactNumber other) {
    if (other instanceof CheckingBigNumber) {
      CheckingBigNumber o = (CheckingBigNumber) other;
      return new CheckingBigNumber(value.subtract(o.value),control.subtract(o.control));
    }
    else {
      throw new IllegalArgumentException("Argument not a CheckingBigIntegerNT");
    }
  }

  public ExactNumber multiply(ExactNumber other) {
    if (other instanceof CheckingBigNumber) {
      CheckingBigNumber o = (CheckingBigNumber) other;
      return new CheckingBigNumber(value.multiply(o.value),control.multiply(o.control));
    }
    else {
      throw new IllegalArgumentException("Argument not a CheckingBigIntegerNT");
    }

  }

  public int signum() {
    int s = value.signum();
    if (s != control.signum()) throw new IllegalStateException("Sign is not equal to control");
    return s;
  }

  public ExactNumber negate() {
    return new CheckingBigNumber(value.negate(),control.negate());
  }

  /**
   * Both comparisons must return the identical int, not merely the same sign.
   */
  public int compareTo(Object other) {
    if (other instanceof CheckingBigNumber) {
      CheckingBigNumber o = (CheckingBigNumber) other;
      int cmp = value.compareTo(o.value);
      if (cmp != control.compareTo(o.control))
        throw new IllegalStateException("Comparison is not equal to control");
      return cmp;
    }
    else {
      throw new IllegalArgumentException("Argument not a CheckingBigIntegerNT");
    }
  }

  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // not the same type
    if (!(o instanceof CheckingBigNumber)) {
      return false;
    }
    CheckingBigNumber other = (CheckingBigNumber) o;
    boolean valueEquals = value.equals(other.value);
    boolean controlEquals = control.equals(other.control);
    if (valueEquals != controlEquals) throw new IllegalStateException("Different equality for value and control");
    return valueEquals;
  }

  /**
   * Hashes value only; equals throws whenever value and control disagree on equality.
   */
  public int hashCode() {
    return value.hashCode();
  }

  /**
   * Allows a relative difference of 1e-7: for d = 1e9 the control may be off by up to 100, while d
   * = 0 requires the control to convert to exactly 0.
   */
  public double doubleValue() {
    double d = value.doubleValue();
    if (Math.abs(d - control.doubleValue()) > Math.abs(1e-7 * d))
      throw new IllegalStateException("Double value is not equal to control");
    return d;
  }

  /**
   * The LargeInteger hex string must equal BigInteger's base-16 string character for character.
   */
  private void verifyValue() {
    if (!value.toHexString().equals(control.toString(16)))
      throw new IllegalStateException("Value is not equal to control");
  }
}
