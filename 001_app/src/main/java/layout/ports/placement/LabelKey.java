/*
 * A value key combining an offset with a port constraint, with equality and hashing defined over
 * both fields.
 */
package layout.ports.placement;

import app.geom.Distance;
import app.layout2.PortConstraint;

class LabelKey {
  private static final PortConstraint DEFAULT_KEY = PortConstraint.of((byte) 0);
  private final Distance offset;
  private final PortConstraint key;

  LabelKey(Distance offset, PortConstraint key) {
    // The offset only counts for a strong constraint and is otherwise dropped to null. As a
    // result, two keys with weak or missing constraints and different offsets are equal.
    this.offset = key == null || !key.isStrong() ? null : offset;
    // A null constraint becomes DEFAULT_KEY, which keeps key non-null for equals and hashCode.
    this.key = key == null ? DEFAULT_KEY : key;
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    LabelKey labelKey = (LabelKey) o;

    if (offset != null ? !offset.equals(labelKey.offset) : labelKey.offset != null) {
      return false;
    }
    if (!key.equals(labelKey.key)) {
      return false;
    }

    return true;
  }

  public int hashCode() {
    int result = offset != null ? offset.hashCode() : 0;
    result = 31 * result + key.hashCode();
    return result;
  }
}
