/*
 * Pairs an object with an int index for use as a hash key. Both fields are set only in the
 * constructor, and two keys are equal when the indices match and the objects are equal or both
 * null.
 */
package app.graph.route;

class ObjectIndexKey {

  private Object key;
  private int index;

  private ObjectIndexKey(Object key, int index) {
    this.key = key;
    this.index = index;
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    ObjectIndexKey that = (ObjectIndexKey) o;

    if (index != that.index) {
      return false;
    }
    if (key != null ? !key.equals(that.key) : that.key != null) {
      return false;
    }

    return true;
  }

  public int hashCode() {
    // Example: a null key with index 3 gives 31*0+3 = 3.
    int result = key != null ? key.hashCode() : 0;
    result = 31 * result + index;
    return result;
  }

  public static ObjectIndexKey of(Object key, int index) {
    return new ObjectIndexKey(key, index);
  }
}
