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

    // A key of -2 on either side makes the pair compare as equal.
    if (b0 == ((byte)(-2))
		|| b1 == ((byte)(-2)))
      return 0;
	
    return ArraySorter.compare(b0, b1);
  }
}
