/*
 * Key made of two objects, equal to another key when both parts are equal in the same order.
 */
package app.config;

class PairKey
{
  Object first;
  Object second;
  int hash;

  PairKey()
  {  }

  PairKey(Object first, Object second)
  {
    set(first, second);
  }

  void set(Object first, Object second)
  {
    this.first = first;
    this.second = second;
    // The hash is computed once per set call, so both parts must be non-null there; e.g. first
    // hash 10 and second hash 3 give 5 + 3 = 8.
    this.hash = ((this.first.hashCode() >> 1) + this.second.hashCode());
  }

  public boolean equals(Object o)
  {
    PairKey other = (PairKey)o;
    return (other.first.equals(this.first)) && (other.second.equals(this.second));
  }

  public int hashCode()
  {
    return this.hash;
  }
}
