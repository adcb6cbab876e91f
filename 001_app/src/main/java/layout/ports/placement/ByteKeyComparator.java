package layout.ports.placement;

import app.config.ArraySorter;
import app.config.Tagged;
import app.graph.Arc;
import java.util.Comparator;

final class ByteKeyComparator implements Comparator, Tagged {
  final byte[] order;

  ByteKeyComparator(byte[] keys) {
    this.order = keys;
  }

  /**
   * Both arcs' indices must be within the key array or an ArrayIndexOutOfBoundsException is
   * thrown.
   */
  public int compare(Object arg0, Object arg1) {
    byte b0 = order[((Arc) arg0).getIndex()];
    byte b1 = order[((Arc) arg1).getIndex()];

    // A key of -2 counts as 0, so it ties with 0 and with itself and the order stays transitive.
    if (b0 == ((byte)(-2)))
      b0 = 0;
    if (b1 == ((byte)(-2)))
      b1 = 0;
	
    return ArraySorter.compare(b0, b1);
  }
}
