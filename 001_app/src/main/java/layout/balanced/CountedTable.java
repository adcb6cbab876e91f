/*
 * Serializable pair of a raw HashMap and a separately kept counter.
 */
package layout.balanced;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class CountedTable implements Serializable {

    int count = 0;
    Map entries = new HashMap();
}
