package layout.balanced;

import java.util.HashMap;
import java.util.Map;

/**
 * The rank of each key, and the key of an object; {@link RankComparator} orders objects by the
 * ranks of their keys.
 */
abstract class RankLookup {
    final Ranks ranks = new Ranks();

    abstract Object keyOf(Object o);

    /**
     * The ranks, an Integer under each key.
     */
    static final class Ranks {
        final Map map = new HashMap();
    }
}
