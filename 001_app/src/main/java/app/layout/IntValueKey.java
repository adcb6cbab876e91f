/*
 * An immutable wrapper around an int for use as a hash key: two keys are equal when they have the
 * same class and value, and the hash is the value itself.
 */
package app.layout;

public final class IntValueKey
{
  private final int value;

  private IntValueKey(int value)
  {
    this.value = value;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if ((o == null) || (getClass() != o.getClass())) return false;

    IntValueKey key = (IntValueKey)o;

    if (this.value != key.value) return false;

    return true;
  }

  public int hashCode() {
    return this.value;
  }

  /**
   * Package-visible entry point that delegates to the private constructor and keeps only the
   * value.
   */
  IntValueKey(int value, TableContextProxy accessMarker)
  {
    this(value);
  }
}
